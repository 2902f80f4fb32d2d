// Stand-in for ShareSDK (not served by any registry): a share platform, handed to PlatformActionListener.
package cn.sharesdk.framework;

public class Platform {
}
