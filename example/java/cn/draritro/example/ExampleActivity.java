/*
 * Drives one scripted pass through the SDK: onCreate calls initPush and then init with the shared
 * callback, and each callback method starts the next step. A code of 0 from init leads to login,
 * and a code of 0 from login leads to role login and one charge. When the charge finishes, the
 * exit view is shown if the SDK reports one. Every activity lifecycle hook and each activity
 * result is forwarded to the same SDK object, and every callback prints its name, code and message
 * to standard output.
 */
package cn.draritro.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;

/**
 * The example game: init, login, role login, one charge, exit, and every callback printed.
 */
public class ExampleActivity extends Activity {
    /**
     * Fetched once when the activity is constructed; all lifecycle forwarding and every callback
     * step use this one reference.
     */
    private final KKKGameSdk sdk = KKKGameSdk.getInstance();

    /**
     * The only callback, handed to init in onCreate; its methods form the chain init, login, role
     * login with charge, then exit view.
     */
    private final KKKGameCallBack callBack = new KKKGameCallBack() {
        @Override
        public void initOnFinish(int code, String msg) {
            print("initOnFinish", code, msg);
            // Only code 0 goes on to login; any other code ends the flow after printing.
            if (code == 0) {
                sdk.login(ExampleActivity.this);
            }
        }

        @Override
        public void loginOnFinish(int code, String msg) {
            print("loginOnFinish", code, msg);
            if (code == 0) {
                KKKGameRoleData role = new KKKGameRoleData();
                role.setRoleId("r1");
                role.setRoleName("Hero");
                role.setRoleLevel("1");
                // Creation time in whole seconds, truncated: for example, 12345 ms divided by 1000
                // gives "12".
                role.setRoleCTime(String.valueOf(System.currentTimeMillis() / 1000));
                role.setServerId("s1");
                role.setServerName("Server 1");
                // Role login comes first, in the same callback, and the charge below repeats this
                // role's ids ("r1", "s1"), so change both blocks together.
                sdk.roleLogin(ExampleActivity.this, role);

                KKKGameChargeInfo charge = new KKKGameChargeInfo();
                // Milliseconds make each run's order id differ, e.g. "cp" + 12345 gives "cp12345";
                // two charges in the same millisecond would share an id.
                charge.setOrderId("cp" + System.currentTimeMillis());
                charge.setAmount(600);
                charge.setProductId("gem60");
                charge.setProductIdCp("gem60");
                charge.setProductName("60 gems");
                charge.setDes("60 gems");
                charge.setServerId("s1");
                charge.setServerName("Server 1");
                charge.setRoleId("r1");
                charge.setRoleName("Hero");
                charge.setRoleLevel("1");
                sdk.charge(ExampleActivity.this, charge);
            }
        }

        @Override
        public void logoutOnFinish(int code, String msg) {
            print("logoutOnFinish", code, msg);
        }

        @Override
        public void reloginOnFinish(int code, String msg) {
            print("reloginOnFinish", code, msg);
        }

        @Override
        public void chargeOnFinish(int code, String msg) {
            print("chargeOnFinish", code, msg);
            // Runs whatever the charge code was, success or not; the exit view is shown only when
            // hasExitView returns true.
            if (sdk.hasExitView(ExampleActivity.this)) {
                sdk.showExitView(ExampleActivity.this);
            }
        }

        @Override
        public void exitViewOnFinish(int code, String msg) {
            print("exitViewOnFinish", code, msg);
        }

        @Override
        public void extendFunctionOnFinish(String functionName, String result) {
            System.out.println("extendFunctionOnFinish " + functionName + " " + result);
        }
    };

    /**
     * Prints one line as "name code msg", for example "initOnFinish 0 ok".
     */
    private static void print(String name, int code, String msg) {
        System.out.println(name + " " + code + " " + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push setup is called before init, and in this order.
        sdk.initPush(this);
        sdk.init(this, new KKKGameInitInfo(), callBack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after super, whatever its request code.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity on its own;
        // leaving goes through the exit view.
        sdk.showExitView(this);
    }
}
