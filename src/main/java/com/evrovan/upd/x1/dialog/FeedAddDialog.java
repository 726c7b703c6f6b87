/*
 * Shows a dialog for adding feed content (take a photo, record a video, pick from the gallery, or
 * cancel), where the rows shown and the screen opened depend on the dialogType argument: 1 video,
 * 2 picture, 3 background picture. Each choice first asks PermissionUtils for the permission it
 * needs. Only inside the accept callback does it build an Intent and start it, from the fragment
 * when one is given and otherwise from the activity, using the request codes declared here so the
 * receiving onActivityResult can tell results apart. Before most launches, dismissFindPic lets a
 * SocialFragment close its local-picture view. For type 1, the gallery row opens a second dialog
 * from showDialogVideo to choose between the photo and video pickers.
 */
package com.evrovan.upd.x1.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.PhotoChooseActivity;
import com.evrovan.upd.x1.activity.RecordActivity;
import com.evrovan.upd.x1.activity.VideoChooseActivity;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalPicUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The layouts are inflated with a null parent because setContentView attaches them to the dialog
 * window; the annotation silences lint's warning about that.
 */
@SuppressLint("InflateParams")
public class FeedAddDialog {

    /**
     * Request codes for startActivityForResult: 17 and 18 serve ordinary photo capture and
     * picking, while 19 and 20 serve the background-image (type 3) variants. Code 18 is also the
     * one used by both pickers in showDialogVideo.
     */
    public static final int CAMERA_REQUEST_CODE = 17;   //拍照
    public static final int IMAGE_REQUEST_CODE = 18;    //图库
    public static final int CAMERA_BANNER_REQUEST_CODE = 19;  //背景拍照
    public static final int IMAGE_BANNER_REQUEST_CODE = 20;   //背景图库

    public static final int HEADER_RESULT_REQUEST_CODE = 21;  //处理结果
    public static final int VIDEO_RESULT_REQUEST_CODE = 22;  //处理结果

    /**
     * Suffix for recorded video files; a millisecond timestamp and an underscore are prepended so
     * each recording gets its own name under SAVEVIDEOPATH.
     */
    public static final String videoFileName = "send_video.mp4";
    public static final int dialogType = 0;
    /*
    type = 1  视频,
    type = 2  图片,
    type = 3  背景图片
    */

    public static void showDialog(final Activity activity, final Fragment fragment, final long time, final ArrayList<ImageItem> currData, final int dialogType) {
        // Without an activity there is no context to build the dialog or to request permissions,
        // so nothing is shown.
        if (activity == null) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        if (dlg == null) {
            return;
        }
        // show() runs before setContentView so that the AlertDialog's own layout is installed
        // first and then replaced by the custom one; setting the content before show would be
        // overwritten.
        dlg.show();

        Window window = dlg.getWindow();
        View alertView = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_add, null);
        window.setContentView(alertView);

        // Only type 1 shows the record-video row, and only type 3 shows the camera title; every
        // other type hides both.
        if (dialogType == 1) {
            window.findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
        } else {
            window.findViewById(R.id.rl_video).setVisibility(View.GONE);
        }
        if (dialogType == 3) {
            window.findViewById(R.id.camera_title).setVisibility(View.VISIBLE);
        } else {
            window.findViewById(R.id.camera_title).setVisibility(View.GONE);
        }

        window.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The capture intent is built before the permission outcome is known and is
                // captured by the accept callback, which fills in the output Uri.
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                TracLog.opClick("feedhome", "feedaddtakepicture");
                PermissionUtils.getInstance(activity).requestCameraPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        // A photo file needs free external storage. A getSDAvailableSize() of zero
                        // or less shows a toast instead of opening the camera.
                        if (Utils.getSDAvailableSize() > 0) {
                            try {
                                // 指定调用相机拍照后照片的储存路径
                                String fileDir = Constants.SAVEPICPATH + time + ".jpg";
                                // The directory is created before the file is wrapped in a Uri.
                                // The name comes only from time, so the same time always yields
                                // the same path; for example, time 1700 gives SAVEPICPATH +
                                // "1700.jpg".
                                Files.mkdir(Constants.SAVEPICPATH);
                                File file = new File(fileDir);
                                // EXTRA_OUTPUT tells the camera app to write the full-size image
                                // to this Uri rather than returning a thumbnail.
                                Uri photoUri = ImageUtil.getUriForFile(activity, file);
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                if (fragment != null) {
                                    // Background capture (type 3) skips dismissFindPic, while
                                    // other types close the local picture view first; with no
                                    // fragment, the activity receives the result instead.
                                    if (dialogType == 3) {
                                        fragment.startActivityForResult(intentFromCapture, CAMERA_BANNER_REQUEST_CODE);
                                    } else {
                                        dismissFindPic(fragment);
                                        fragment.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                    }
                                } else {
                                    if (dialogType == 3) {
                                        activity.startActivityForResult(intentFromCapture, CAMERA_BANNER_REQUEST_CODE);
                                    } else {
                                        activity.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure is logged, and the user is told the camera could not open.
                                e.printStackTrace();
                                ToastUtil.showShort("无法打开相机，请稍后重试！");
                            }
                        } else {
                            ToastUtil.showShort("未找到存储卡或存储空间不足，无法存储照片！");
                        }
                    }
                });
                // Runs right after the permission request is issued, whether or not permission is
                // later granted.
                dlg.dismiss();
            }
        });

        window.findViewById(R.id.rl_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TracLog.opClick("feedhome", "feedaddtakepicture");
                // Recording has its own permission set; once it is granted, RecordActivity is
                // started with the target path in the OutPath extra.
                PermissionUtils.getInstance(activity).requestRecordPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        try {
                            Files.mkdir(Constants.SAVEVIDEOPATH);
                            // Example: at millis 1234 the path becomes SAVEVIDEOPATH +
                            // "1234_send_video.mp4".
                            String vpath = Constants.SAVEVIDEOPATH + System.currentTimeMillis() + "_" + videoFileName;
                            Intent mIntent = new Intent();
                            mIntent.putExtra("OutPath", vpath);
                            mIntent.setClass(activity, RecordActivity.class);
                            dismissFindPic(fragment);
                            if (fragment != null) {
                                // Started with startActivity, not for a result, so no request code
                                // comes back for recordings.
                                fragment.startActivity(mIntent);
                            } else {
                                activity.startActivity(mIntent);
                            }
                            TracLog.opClick("feedhome", "feedaddtakevideo");
                        } catch (Exception e) {
                            // Failures here are only printed; unlike the camera path, no toast is
                            // shown.
                            e.printStackTrace();
                        }
                    }
                });
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only type 2 logs the album tap here; for type 1, showDialogVideo logs its own
                // events.
                if (dialogType == 2) {
                    TracLog.opClick("feedhome", "feedaddalbumpicture");
                }
                PermissionUtils.getInstance(activity).requestExternalPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        // The storage check covers all three types; when none is available, a
                        // toast is shown and nothing opens.
                        if (Utils.getSDAvailableSize() > 0) {
                            if (dialogType == 3) {
                                // Background images come from the system picker over external
                                // images and return under IMAGE_BANNER_REQUEST_CODE.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, IMAGE_BANNER_REQUEST_CODE);
                                } else {
                                    activity.startActivityForResult(intent, IMAGE_BANNER_REQUEST_CODE);
                                }
                            } else if (dialogType == 2) {
                                Intent intent = new Intent(activity, PhotoChooseActivity.class);
                                // When a current selection exists, it is sent as ImageList
                                // together with JumpType 1; a null currData sends neither extra.
                                if (currData != null) {
                                    intent.putExtra("ImageList", currData);
                                    intent.putExtra("JumpType", 1);
                                }
                                dismissFindPic(fragment);
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                } else {
                                    activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                }

                            } else if (dialogType == 1) {
                                // Type 1 does not open a picker directly but a second dialog that
                                // asks whether to pick a photo or a video.
                                showDialogVideo(activity, fragment, time);
                            }
                        } else {
                            ToastUtil.showShort("未找到存储卡或存储空间不足，无法读取照片和视频相关文件进行上传操作！");
                        }
                    }
                });
                dlg.dismiss();
            }
        });

        window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, and nothing is launched.
                dlg.cancel();
            }
        });
    }

    /**
     * Second-level chooser for video posts. It reuses the dialog_feed_add layout, relabels its two
     * rows, and has the camera row open PhotoChooseActivity and the choose row open
     * VideoChooseActivity, each after the external-storage permission is granted and each
     * dismissing the dialog on tap.
     */
    public static void showDialogVideo(final Activity activity, final Fragment fragment, final long time) {
        final AlertDialog dlg1 = new AlertDialog.Builder(activity).create();
        dlg1.show();
        Window window1 = dlg1.getWindow();
        View alertView = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_add, null);
        window1.setContentView(alertView);
        ((TextView) window1.findViewById(R.id.tv_add_pic1)).setText(R.string.add_pic);
        ((TextView) window1.findViewById(R.id.tv_add_pic2)).setText(R.string.add_video);

        // Despite its id, after the relabelling this row picks photos from the gallery instead of
        // using the camera; no ImageList is passed, so the chooser opens without a prior
        // selection.
        window1.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TracLog.opClick("feedhome", "feedaddalbumpicture");
                PermissionUtils.getInstance(activity).requestExternalPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        Intent intent = new Intent(activity, PhotoChooseActivity.class);
                        dismissFindPic(fragment);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        } else {
                            activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        }
                    }
                });
                dlg1.dismiss();
            }
        });

        window1.findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionUtils.getInstance(activity).requestExternalPermissions(activity, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        // Picked videos come back under IMAGE_REQUEST_CODE, the same code the
                        // photo picker uses.
                        Intent intent = new Intent(activity, VideoChooseActivity.class);
                        dismissFindPic(fragment);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        } else {
                            activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        }
                    }
                });
                // The video-album event is logged at tap time, before the permission outcome is
                // known.
                TracLog.opClick("feedhome", "feedaddalbumvideo");
                dlg1.dismiss();
            }
        });

        window1.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg1.cancel();
            }
        });
    }

    /**
     * Acts only when the fragment is a SocialFragment, so a null or other fragment does nothing.
     * It refreshes the local picture count before telling the fragment to close its local picture
     * view.
     */
    private static void dismissFindPic(Fragment fragment) {
        if (fragment instanceof SocialFragment) {
            LocalPicUtil.updatePicNum();
            ((SocialFragment) fragment).onLocalPicClose();
        }
    }
}
