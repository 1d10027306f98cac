/*
 * Checks under Robolectric that ConfigManager finds every camera, picture-preview and audio button
 * drawable, and that the manifest leaves out no permission or activity the plugin checks for.
 */
package cn.org.bjca.anysign.android.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void pluginButtonsAreInTheArchiveAndTheManifestDeclaresWhatThePluginNeeds() {
        // getInstance gets the Robolectric application, so the drawables and manifest read are
        // those of the app under test.
        ConfigManager cm = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        Drawable[] drawables = {cm.getCameraShootBtn(), cm.getCameraCloseBtn(), cm.getCameraSwitchBtn(),
                cm.getPicPreviewBtnOk(), cm.getPicPreviewBtnOkBg(), cm.getPicPreviewBtnCancel(),
                cm.getPicPreviewBtnCancelBg(), cm.getAudioBackground(), cm.getAudioBtnSave(),
                cm.getAudioBtnRecording(), cm.getAudioBtnStopRecording(), cm.getAudioBtnPlay(),
                cm.getAudioBtnStopPlay()};

        for (Drawable d : drawables) {
            assertNotNull(d);
        }
        // Empty lists mean every permission and activity the plugin looks for is declared.
        assertEquals(0, cm.getUnsupportedPermissions().size());
        assertEquals(0, cm.getUndeclaredActivities().size());
    }
}
