/*
 * Hooks the SDK into the application lifecycle. attachBaseContext forwards the application and its
 * base context after super, and onCreate then runs the SDK's application init, error handler and
 * push setup, in that order.
 */
package cn.draritro.example;

import android.app.Application;
import android.content.Context;

import cn.draritro.gamesdk.KKKGameSdk;

/**
 * The example game's Application: the SDK's application hooks.
 */
public class ExampleApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        KKKGameSdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KKKGameSdk.getInstance().initApplication(this);
        KKKGameSdk.getInstance().initErrorHandler(this);
        KKKGameSdk.getInstance().initPushApp(this);
    }
}
