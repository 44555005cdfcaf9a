// Stand-in for the UC game SDK's SDKEventReceiver: the game subclasses it with @Subscribe(event = N) methods.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
