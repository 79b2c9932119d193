/*
 * Robolectric tests of the script's command entry. They cover queries answered through the
 * harness's sync right after start, the callback id set with setGCallback, and the reply to an
 * unknown command. They also check FBEntry and GOOGLEEntry values that CommonInfo keeps across a
 * reset of its instance. Replies are JSON with the answer under "data", sometimes as a nested JSON
 * string that is parsed again.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.brivador.CommonInfo;
import com.brivador.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest extends AppHarness {
    @Test
    public void queriesAnswerFromTheStart() throws Exception {
        JSONObject app = new JSONObject(new JSONObject(sync("getAppParam", "")).getString("data"));
        assertEquals("com.hun.khans", app.getString("pkg"));
        assertEquals("100000000000001", app.getString("fb_appid"));

        String camera = new JSONObject(sync("getCameraDir", "")).getString("data");
        // The path doubles as the failure message, and the camera folder named in the answer must
        // exist afterwards.
        assertTrue(camera, camera.endsWith("/DCIM/Camera/"));
        assertTrue(new File(camera).isDirectory());

        String ctrl = sync("getCtrlParam", "");
        // storageReadable stays "0" until permission is granted. The test grants
        // WRITE_EXTERNAL_STORAGE on the shadow application and delivers the result for request
        // 1001 to the activity. After that the next query reports "1", and
        // AppActivity.mIsStorageReadable is 1.
        assertEquals("0", new JSONObject(new JSONObject(ctrl).getString("data")).getString("storageReadable"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject granted = new JSONObject(new JSONObject(sync("getCtrlParam", "")).getString("data"));
        assertEquals("1", granted.getString("storageReadable"));
        assertEquals("1", granted.getString("loginBySdk"));
        assertEquals(1, AppActivity.mIsStorageReadable);

        String ext = sync("getExtPath", "");
        // Android's org.json writes '/' as "\/", so this checks that the path reply carries no
        // such escaping and that the path ends in a slash.
        assertFalse(ext, ext.contains("\\/"));
        assertTrue(new JSONObject(ext).getString("data").endsWith("/"));
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", new JSONObject(sync("getIntPath", "")).getString("data"));
    }

    @Test
    public void commandsReachTheHandlerAndAnswersTheCallback() throws Exception {
        FuncFromNative.nativeCallAsync("setGCallback", "", 7);
        assertEquals(7, FuncFromNative.mCallbackId);
        // An unknown command gets a reply that echoes its name with empty data. It ignores the
        // argument "x" and sends nothing to the script.
        assertEquals("{\"cmd\":\"nosuchcmd\",\"data\":\"\"}", sync("nosuchcmd", "x"));
        assertTrue(script().isEmpty());

        async("login", "facebook");
        // Closing the activity while the Facebook login waits sends the close message for that
        // login.
        activity.onClose();
        assertEquals("{\"type\":\"close\",\"cmd\":\"login\"}", lastScript());
    }

    @Test
    public void facadeValuesPersistThroughCommonInfo() throws Exception {
        com.android.inf.ref.facebook.FBEntry.setAge(activity, 18);
        com.android.inf.ref.facebook.FBEntry.setSdkUid(activity, "fb1");
        com.android.inf.ref.google.GOOGLEEntry.setSdkUid(activity, "gg1");
        assertEquals(18, com.android.inf.ref.facebook.FBEntry.getAge(activity));
        // Clearing the private CommonInfo singleton by reflection makes getParam build a new one.
        // The values it reports must therefore come from where the setters stored them, not from
        // memory.
        java.lang.reflect.Field f = CommonInfo.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        JSONObject params = new JSONObject(CommonInfo.getParam(activity));
        assertEquals("18", params.getString("sdkAge"));
        assertEquals("fb1", params.getString("sdkUidFb"));
        assertEquals("gg1", params.getString("sdkUidGg"));
        // mAge -1 makes getAge read the stored age again, which is still 18.
        com.android.inf.ref.facebook.FBEntry.mAge = -1;
        assertEquals(18, com.android.inf.ref.facebook.FBEntry.getAge(activity));

        // realAuth without its parameters set shows a fixed toast text.
        com.android.inf.ref.facebook.FBEntry.realAuth(activity);
        assertEquals("未设置实名认证参数", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
