// Stand-in for the Cocos2d-x plugin's billing helper: the app only holds a field of this type.
package org.cocos2dx.plugin.util;

public class IabHelper {
}
