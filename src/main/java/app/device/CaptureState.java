package app.device;

/**
 * Steps of still capture, from preview through focus and precapture.
 */
public enum CaptureState 
{
    STATE_PREVIEW, // Showing camera preview.

    STATE_WAITING_FOCUS, // Waiting for a focus result.

    STATE_WAITING_PRECAPTURE_START, // Waiting for the exposure to be precapture state.

    STATE_WAITING_PRECAPTURE_DONE, // Waiting for the exposure to be precapture done.

    STATE_CAPTURING // Capture image control
}
