/*
 * Collects the distinct lens categories of the device's cameras, optionally limited to one facing.
 * For each camera id it reads the focal lengths and the physical sensor size. It turns the first
 * focal length into a 35mm-equivalent value and sorts it into 1 (below 20), 0 (20 to 35) or 2
 * (above 35). The LinkedHashSet keeps first-seen order and drops duplicates. Any exception ends
 * the scan and returns the categories gathered so far.
 */
package app.scanner.util;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.util.SizeF;

import java.util.LinkedHashSet;

public abstract class CameraLensSelector {

    public static LinkedHashSet<Integer> enumerateZoomLevels(CameraManager cameraManager, Integer facingFilter) {
        LinkedHashSet<Integer> linkedHashSet = new LinkedHashSet<>();
        Integer lensFacing = null;
        // Only 0 and 1 set a filter, matching the camera2 front and back LENS_FACING constants;
        // null or any other value leaves every camera included.
        if (facingFilter != null) {
            if (facingFilter.intValue() == 0) {
                lensFacing = 0;
            } else if (facingFilter.intValue() == 1) {
                lensFacing = 1;
            }
        }
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                if (lensFacing != null) {
                    Integer cameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    // When a filter is set, a camera that reports no facing is skipped.
                    if (cameraFacing == null || cameraFacing.intValue() != lensFacing.intValue()) {
                        continue;
                    }
                }

                float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                SizeF sizeF = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                Integer lensType = null;

                if (focalLengths != null && focalLengths.length != 0 && sizeF != null) {
                    // Only the first listed focal length is used, so a camera with several focal
                    // lengths yields one category.
                    float focalLength = focalLengths[0];
                    float width = sizeF.getWidth();
                    float height = sizeF.getHeight();
                    int equivalentFocalLength = -1;
                    // A zero or negative sensor side, or a negative focal length, leaves the value
                    // at -1, and such a camera adds no category. Example: a 6.4 x 4.8 sensor has
                    // an 8.0 diagonal, so 43.27 / 8.0 x 4.0 gives 21.6, which truncates to 21 and
                    // falls in category 0.
                    if (!(width <= 0.0f) && !(height <= 0.0f) && !(focalLength < 0.0f)) {
                        // 35mm-equivalent focal length; 43.27 mm is the full-frame diagonal
                        equivalentFocalLength = (int) (43.27f / ((float) Math.sqrt((double) ((width * width) + (height * height)))) * focalLength);
                    }

                    if (equivalentFocalLength >= 0) {
                        lensType = equivalentFocalLength < 20 ? 1 : equivalentFocalLength <= 35 ? 0 : 2;
                    }
                }

                if (lensType != null) {
                    linkedHashSet.add(lensType);
                }
            }
        } catch (Exception e) {
            // The set still holds the categories found before the failure.
            Log.e("MobileScannerLensSelector", "Failed to enumerate cameras", e);
        }

        return linkedHashSet;
    }
}
