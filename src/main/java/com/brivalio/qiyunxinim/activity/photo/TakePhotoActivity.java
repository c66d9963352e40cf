package com.brivalio.qiyunxinim.activity.photo;

import com.brivalio.qiyunxinim.activity.CameraActivity;

/**
 * The camera screen under the name the movement screens use (same "size" extra and result).
 */
public class TakePhotoActivity extends CameraActivity {
}
