/*
 * Holds an exposure compensation value for the camera and writes it into each capture request as
 * the sensor's integer compensation steps, using the step size and step range that CameraInfo
 * reports. setCompensation divides the caller's value by the step size, the min and max getters
 * multiply the reported step range by it, and applyToRequest sends the stored step count.
 * getCompensation returns the stored step count as it is.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import app.config.CameraConfig;
import app.feature.CaptureFeature;

public class ExposureCompensation extends CaptureFeature<Double> {
    /**
     * Stored in steps, not in the caller's units; with a step of 0.5, setCompensation(1.0) stores
     * 2.0.
     */
    public double compensation = 0.0;

    public ExposureCompensation(CameraConfig config) {
        super(config);
    }

    @Override
    public void applyToRequest(CaptureRequest.Builder requestBuilder) {
        if (!isEnabled())
            return;
        // The cast drops any fraction, so a stored 1.5 steps is sent as 1.
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int) compensation);
    }

    public double getStep() {
        return CameraInfo.getExposureStep();
    }

    /**
     * 得到摄像头的最大曝光补偿值
     */
    public double getMaxCompensation() {
        Range<Integer> range = CameraInfo.getExposureRange();
        // A missing range gives 0, so the bound is zero; with a range of -6 to 6 and a step of 0.5
        // this returns 3.0.
        double max = range == null ? 0 : range.getUpper();
        return max * getStep();
    }

    /**
     * 得到摄像头的最小曝光补偿值
     */
    public double getMinCompensation() {
        Range<Integer> range = CameraInfo.getExposureRange();
        double min = range == null ? 0 : range.getLower();
        return min * getStep();
    }

    @SuppressLint("KotlinPropertyAccess")
    public Double getCompensation() {
        return compensation;
    }

    /**
     * 设置曝光补偿值
     *
     * @param compensation 曝光补偿值
     */
    public void setCompensation(Double compensation) {
        double step = getStep();
        double val = compensation / step;
        this.compensation = val;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
