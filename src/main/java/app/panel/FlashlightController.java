package app.panel;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Switches the torch of the first camera that has a flash. The state follows the camera
 * service's torch callbacks, so a torch switched elsewhere is reported too.
 */
public class FlashlightController {

    private static FlashlightController instance;
    private final CameraManager cameraManager;
    private boolean enabled;

    private FlashlightController(Context context) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean on) {
                enabled = on;
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public static synchronized FlashlightController getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightController(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Does nothing when no camera has a flash or the camera is in use.
     */
    public void setEnabled(boolean on) {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(cameraId, on);
                    enabled = on;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
