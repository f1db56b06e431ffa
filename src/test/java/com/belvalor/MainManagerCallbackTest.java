/*
 * Robolectric tests of MainManager's static entry points whose outcome is a Lua callback or a
 * started activity: the app settings page, opening another package, checks for installed apps,
 * saving and compressing images, runtime permissions, the captcha view, the onion proxy and Potato
 * sign-in. Answers are read from lua() as "call <id> <payload>", and "retain" and "release"
 * entries show when a callback id is held or let go. lua() keeps earlier entries, so one read
 * after several jobs sees all of their calls in order.
 */
package com.belvalor;

import static com.belvalor.MainManagerTest.assertJson;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.cocos2dx.lua.AppHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs whose answers go back to Lua callbacks. */
public class MainManagerCallbackTest extends AppHarness {

    @Test
    public void settingsPageAndLaunchingAnotherApp() {
        MainManager.gotoLocationSetting();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.belvalor"), settings.getData());

        // checkActivities(true) makes startActivity throw for intents that resolve to nothing, so
        // the absent package below fails and callback 13 is called with an empty payload; the
        // launch that succeeds adds no call for 12.
        shadowOf(app).checkActivities(true);
        ComponentName game = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        MainManager.jump2App("com.example.other", "com.example.other.Main", 12);
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
        MainManager.jump2App("com.example.absent", "com.example.absent.Main", 13);
        assertEquals(List.of("call 13 "), lua());
    }

    @Test
    public void installedAppQueries() {
        // isInstallWeChat finds an installed package and isInstallAli finds an activity for its
        // URL; isInstallQQ finds neither, a null package gives 0, and the weixin URL has no
        // handler.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);

        assertEquals(1, MainManager.isInstallWeChat());
        assertEquals(0, MainManager.isInstallQQ());
        assertEquals(0, MainManager.isInstallAppByPackage(null));
        assertEquals(1, MainManager.isInstallAli());
        assertEquals(0, MainManager.canOpenURL("weixin://dl/business"));
    }

    @Test
    public void saveFileToAlbumReportsSuccessAndError() throws Exception {
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The existing file answers its first callback (3) and the missing one its second (6),
        // both with an empty payload.
        MainManager.saveFileToAlbum(shot.getPath(), 3, 4);
        MainManager.saveFileToAlbum(new File(app.getCacheDir(), "missing.png").getPath(), 5, 6);
        assertEquals(List.of("call 3 ", "call 6 "), lua());
    }

    @Test
    public void compressImgResizesAndReencodes() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Width 50 and height 0 turn the 200x100 image into 50x100, written back over the same
        // file at quality 80.
        MainManager.compressImg(photo.getPath(), 50, 0, 80, 11);
        Bitmap compressed = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(50, compressed.getWidth());
        assertEquals(100, compressed.getHeight());
        // Zero width and height leave the size at 50 and still report isCommpress true.
        MainManager.compressImg(photo.getPath(), 0, 0, 80, 12);
        assertEquals(50, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        // With invalid image data refused, the missing file decodes to nothing and no call for 13
        // appears.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainManager.compressImg(new File(app.getCacheDir(), "missing.png").getPath(), 50, 0, 80, 13);
        assertEquals(List.of("call 11 {\"isCommpress\":true}", "call 12 {\"isCommpress\":true}"), lua());

        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The true flag recycles the bitmap after encoding, and the bytes still decode to a
        // 4-pixel-wide image.
        byte[] png = MainManager.bmpToByteArray(bmp, true);
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertTrue(bmp.isRecycled());
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() {
        // -1 and 0 are PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
        assertEquals(-1, MainManager.hasPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, MainManager.hasPermission(Manifest.permission.CAMERA));

        // Permissions are joined with "|"; 21 is the Lua callback and 7 the request code, which
        // comes back in the JSON as requestCode beside each permission's grant value.
        MainManager.requestPermissionsV2(Manifest.permission.CAMERA + "|" + Manifest.permission.RECORD_AUDIO, 21, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[] {0, -1});
        List<String> calls = lua();
        assertEquals(1, calls.size());
        assertJson("{'requestCode':7,'android.permission.CAMERA':0,'android.permission.RECORD_AUDIO':-1}",
                calls.get(0).substring("call 21 ".length()));
        assertEquals("", MainManager.getRegisterPushResult());
    }

    @Test
    public void captchaResultsReachLua() {
        // Type 1 with an id gives resultCode 1 and then 4 before 31 is released; type 2 with an
        // empty id gives 2 and releases 32; type 3 adds no call, leaving five entries in all.
        MainManager.openVerifyCodeView(31, 1, "captcha-id");
        lua();
        MainManager.openVerifyCodeView(32, 2, "");
        lua();
        MainManager.openVerifyCodeView(33, 3, "captcha-id");
        List<String> calls = lua();
        assertEquals(5, calls.size());
        assertJson("{'resultCode':'1','validate':''}", calls.get(0).substring("call 31 ".length()));
        assertJson("{'resultCode':'4','validate':''}", calls.get(1).substring("call 31 ".length()));
        assertEquals("release 31", calls.get(2));
        assertJson("{'resultCode':'2','validate':''}", calls.get(3).substring("call 32 ".length()));
        assertEquals("release 32", calls.get(4));
    }

    @Test
    public void onionProxyInitAndLookup() {
        MainManager.initOnion("", 40, 0);
        MainManager.initOnion("app-key", 41, 0);
        MainManager.getProxyTcpByDomainOnion("localhost:8443", 42, 0);
        MainManager.getProxyTcpByDomainOnion("localhost", 43, 0);
        List<String> calls = lua();
        assertJson("{'retCode':'-1'}", calls.get(0).substring("call 40 ".length()));
        assertJson("{'retCode':'0'}", calls.get(1).substring("call 41 ".length()));
        assertJson("{'retCode':'0','ip':'127.0.0.1','port':'8443'}", calls.get(2).substring("call 42 ".length()));
        assertJson("{'retCode':'-2','ip':'','port':''}", calls.get(3).substring("call 43 ".length()));
    }

    @Test
    public void potatoSignInResultsReachTheRegisteredCallbacks() {
        // Both ids are retained; success calls the first with token and expiry joined by "|||",
        // failure calls the second with code and message joined the same way.
        MainManager.addPotatoAuthCallback(51, 52);
        MainManager.onPotatoLoginSuccess("tok", "3600");
        MainManager.onPotatoLoginFailed(3, "x");
        assertEquals(List.of("retain 51", "retain 52", "call 51 tok|||3600", "call 52 3|||x"), lua());
        MainManager.addPotatoAuthCallback(0, 0);
    }
}
