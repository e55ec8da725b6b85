/*
 * Sets up a MessageDialog with the example layout, a title, the photo rules and one
 * acknowledgement button whose null listener only closes the box.
 */
package com.telrevex.cloud.dialog;

import com.telrevex.cloud.R;

/** Shows how the photos of the two sides of an ID card are to be taken. */
public class ExampleDialog extends MessageDialog {

    public ExampleDialog() {
        setLayout(R.layout.example_dialog);
        setTitle("照片示例");
        setMessage("请拍摄身份证原件，四角完整、字迹清晰、无反光");
        setPositiveButton("我知道了", null);
    }
}
