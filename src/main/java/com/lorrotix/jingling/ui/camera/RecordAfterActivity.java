/*
 * Previews a photo or video that was just captured, and lets the user retake, save or share it.
 * The launcher methods pass a file path, an optional content uri and a watermark id as extras.
 * initView reads these extras and treats a path ending in ".mp4" as a video; anything else is
 * shown as an image through Glide, loaded from the path or, when there is no path, from the uri.
 * Save and share first check whether the watermark is VIP-only while the user is not a VIP; in
 * that case they show a VipDialog, whose confirm action opens VipActivity through
 * vipDialogLauncher. During video playback, a handler-posted runnable polls the VideoView and
 * copies its position into the seek bar and the time text.
 */
package com.lorrotix.jingling.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorrotix.jingling.Constants;
import com.lorrotix.jingling.MyApplication;
import com.lorrotix.jingling.R;
import com.lorrotix.jingling.adUtils.ADPlayerUtils;
import com.lorrotix.jingling.databinding.ActivityRecordAfterBinding;
import com.lorrotix.jingling.dialog.SeeAdOrVipDialog;
import com.lorrotix.jingling.dialog.TipDialog;
import com.lorrotix.jingling.dialog.VipDialog;
import com.lorrotix.jingling.ui.mine.VipActivity;
import com.lorrotix.jingling.utils.DataUtils;
import com.lorrotix.jingling.utils.StringUtils;
import com.lorrotix.jingling.utils.ToastUtil;
import com.lorrotix.jingling.utils.Utils;
import com.lorrotix.jingling.widget.RecordAfterOperationView;
import com.svkj.basemvvm.base.MvvmActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import kotlin.Unit;

public class RecordAfterActivity extends MvvmActivity<ActivityRecordAfterBinding, RecordAfterViewModel> {

    /**
     * Path of the captured file, or null when a photo arrives only as a uri; the ".mp4" suffix
     * decides between video and image handling.
     */
    public String path;
    /**
     * Reads 0 when the launcher omitted the extra; save and share check it with
     * DataUtils.isVipTemplate.
     */
    public int watermarkId;
    /**
     * Used only for photos whose path is null, for the preview and for sharing.
     */
    public Uri uri;
    public VipDialog vipDialog;
    public RecordAfterOperationView afterOperationView;
    private final TipDialog tipDialog = new TipDialog(this);
    /**
     * Set by share() before the VIP check and cleared in onResume, so the next resume after a
     * share tap shows one full-screen ad, including the resume after returning from VipActivity.
     */
    public boolean hasClickShare = false;
    public String lastOperation="保存";
    public boolean isVideo = true;
    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher vipDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only result code 201 is acted on; any other result leaves the VIP dialog open.
            if (result.getResultCode() == 201) {
                if (vipDialog != null) {
                    vipDialog.dismiss();
                }
                Log.d("lzy", "onActivityResult: " + MyApplication.getAppUserId());
                String text;
                // VIP status is read again from the application's user info after VipActivity
                // returns.
                if (MyApplication.getUserInfo().isVip()) {
                    text = "开通会员成功";
                } else {
                    new SeeAdOrVipDialog(getContext(), "Vip水印", new SeeAdOrVipDialog.OnEventListener() {
                        @Override
                        public void buyVip() {
                        }

                        @Override
                        public void seeVideoAd() {
                        }

                        @Override
                        public void seeInterAd() {

                        }
                    });

                    text = "开通会员失败";
                }
                ToastUtil.showToast(getContext(), text);

            }
        }
    });


    /**
     * With no watermark extra, watermarkId reads 0 and uri stays null.
     */
    public static void launcher(Context context, String video) {
        context.startActivity(new Intent(context, RecordAfterActivity.class)
                .putExtra("path", video));
    }

    public static void launcher(Context context, String video, int watermark_id) {
        Intent intent = new Intent(context, RecordAfterActivity.class);
        intent.putExtra("path", video);
        intent.putExtra("watermark_id", watermark_id);
        context.startActivity(intent);
    }
    public static void launcher(Context context, String video, Uri uri, int watermark_id) {
        Intent intent = new Intent(context, RecordAfterActivity.class);
        intent.putExtra("path", video);
        intent.putExtra("uri", uri);
        intent.putExtra("watermark_id", watermark_id);
        context.startActivity(intent);
    }

    @Override
    public boolean enableToolbar() {
        return false;
    }

    @Override
    public int getBindingVariable() {
        return 5;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_after;
    }

    @Override
    public RecordAfterViewModel getViewModel() {
        return provideViewModel(RecordAfterViewModel.class);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        RequestOptions options = new RequestOptions();
        options.error(R.color.load_img_bg)
                .placeholder(R.color.load_img_bg)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // With no extras at all, path stays null, isVideo keeps its default true and no preview is
        // set up.
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString("path");
            watermarkId = getIntent().getExtras().getInt("watermark_id");
            uri = getIntent().getParcelableExtra("uri");
            // Only the extension is checked: "clip.mp4" becomes a video, while "a.jpg" or a null
            // path becomes an image.
            if (path != null) {
                if (path.endsWith(".mp4")) isVideo = true;
                else isVideo = false;
            }else isVideo=false;

            if (isVideo) {
                // Video setup runs 1000 ms later on a Handler bound to the main looper, while the
                // image preview is hidden at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoView(path);
                    }
                }, 1000);
                mViewDataBinding.imgPreview.setVisibility(View.GONE);
            } else {
                mViewDataBinding.tvCurrentTime.setVisibility(View.GONE);
                mViewDataBinding.seekBar.setVisibility(View.GONE);
                mViewDataBinding.tvTotalTime.setVisibility(View.GONE);
                mViewDataBinding.videoView.setVisibility(View.GONE);
                if (path==null){
                    Glide.with(this).asBitmap()
                            .load(uri)
                            .apply(options)
                            .into(mViewDataBinding.imgPreview);
                }else {
                    Glide.with(this).asBitmap()
                            .load(path)
                            .apply(options)
                            .into(mViewDataBinding.imgPreview);
                }
            }
        }

        afterOperationView = findViewById(R.id.recordAfterOperationView);
        afterOperationView.setOnOperationChooseListener(new RecordAfterOperationView.OnOperationChooseListener() {
            @Override
            public void repeat() {
                String message = "重拍会丢失刚才录制的" + (isVideo ? "视频" : "照片") + "，确认重拍吗？";
                tipDialog.show(message, new TipDialog.OnEventListener() {
                    @Override
                    public void onConfirm() {
                        // Retake deletes the file only when there is a path; a uri-only photo is
                        // left in place.
                        if (path != null) {
                            new File(path).delete();
                        }
                        finish();
                    }
                });
            }

            @Override
            public void save() {
                lastOperation="保存";
                // A VIP-only watermark for a non-VIP user opens the dialog and saves nothing.
                if (DataUtils.isVipTemplate(watermarkId) && !MyApplication.getUserInfo().isVip()) {
                    showVipDialog();
                    return;
                }
                if (path == null) {
                    // A photo handed on only by its uri was written into the gallery already.
                    ToastUtil.showToast(RecordAfterActivity.this, "保存成功！");
                    // Posts the Integer 200 on the default EventBus, the same event as the
                    // path-based success branch.
                    EventBus.getDefault().post(200);
                    finish();
                    return;
                }
                File file = new File(path);
                // The target has the same file name under the folder from Constants.getPath;
                // renameTo moves the file and returns false if the move fails, for example across
                // file systems.
                String targetPath = Constants.getPath("", file.getName());
                File targetFile = new File(targetPath);
                boolean isSuccess = file.renameTo(targetFile);
                if (isSuccess) {
                    // The gallery is notified only after a successful move; on failure the file
                    // stays in place and the screen stays open.
                    Utils.notifyMediaToGallery(RecordAfterActivity.this, targetFile);
                    ToastUtil.showToast(RecordAfterActivity.this, "保存成功！");
                    EventBus.getDefault().post(200);
                    finish();
                } else ToastUtil.showToast(RecordAfterActivity.this, "保存失败");
            }

            @Override
            public void share() {
                lastOperation="分享";
                hasClickShare=true;
                if (DataUtils.isVipTemplate(watermarkId) && !MyApplication.getUserInfo().isVip()) {
                    showVipDialog();
                    return;
                }
                // Photos that have only a uri go through a chooser that grants read permission, so
                // the receiving app can open the content uri.
                if (isVideo) {
                    Utils.shareVideo(RecordAfterActivity.this, path);
                } else if (path == null) {
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                            .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "分享"));
                } else Utils.shareImage(RecordAfterActivity.this, path);
            }
        });
    }


    /**
     * Wires the VideoView and seek bar for one file: the prepared listener sizes the bar and
     * starts looping playback, a tap toggles pause, and seeks happen on release.
     */
    private void initVideoView(String path) {
        Uri uri = Uri.parse(path);
        mViewDataBinding.videoView.setVideoURI(uri);
        mViewDataBinding.videoView.requestFocus();
        mViewDataBinding.seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mViewDataBinding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The bar's maximum is the duration in ms, so its progress uses the same units as
                // getCurrentPosition; for example, 65432 ms gives 65 s in the total-time text.
                mViewDataBinding.seekBar.setMax(mViewDataBinding.videoView.getDuration());
                mViewDataBinding.tvTotalTime.setText(StringUtils.getRecordTimeText(mViewDataBinding.videoView.getDuration() / 1000));
                // Polling starts only once the player is prepared.
                handler.post(runnable);
                mp.start();
                mp.setLooping(true);
            }
        });
        mViewDataBinding.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        mViewDataBinding.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mViewDataBinding.videoView.start();
                // Returning false marks the error as not handled, so VideoView's own error
                // handling still runs.
                return false;
            }
        });
    }


    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is applied only on release and only while playing; when paused, the bar
            // keeps the dragged value but the position does not change.
            int progress = seekBar.getProgress();
            if (mViewDataBinding.videoView.isPlaying()) {
                mViewDataBinding.videoView.seekTo(progress);
            }
        }
    };
    private Handler handler = new Handler();
    // Updates the seek bar and current time every 500 ms while the video plays
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mViewDataBinding.videoView.isPlaying()) {
                int currentPosition = mViewDataBinding.videoView.getCurrentPosition();
                mViewDataBinding.seekBar.setProgress(currentPosition);
                flushTime();
            }
            // Reposts itself even while paused, so the loop runs until onDestroy removes it.
            handler.postDelayed(this, 500);
        }
    };


    /**
     * Toggles pause and play; the play icon is visible exactly while the video is paused.
     */
    private void play() {
        if (mViewDataBinding.videoView.isPlaying()) {
            mViewDataBinding.videoView.pause();
            mViewDataBinding.imgPlay.setVisibility(View.VISIBLE);
        } else {
            mViewDataBinding.videoView.start();
            mViewDataBinding.imgPlay.setVisibility(View.GONE);
        }
    }

    private void flushTime() {
        // Integer division truncates, so 1999 ms shows as 1 s.
        mViewDataBinding.tvCurrentTime.setText(StringUtils.getRecordTimeText(mViewDataBinding.videoView.getCurrentPosition() / 1000));
    }


    private void showVipDialog() {
        // A new dialog is created on each call and kept in vipDialog, so the result callback
        // dismisses the latest one.
        vipDialog = new VipDialog(getContext());
        vipDialog.setOnConfirmed(() -> launchVip());
        vipDialog.setTitle("该水印为Vip专属水印");
        // Not cancelable, so it closes only through its own actions or through the dismiss on a
        // 201 result.
        vipDialog.setCancelable(false);
        vipDialog.show(getSupportFragmentManager(), "VipDialog");
    }

    /**
     * Returns Unit because setOnConfirmed takes a Kotlin function type.
     */
    public Unit launchVip() {
        Intent intent = new Intent(getContext(), VipActivity.class);
        vipDialogLauncher.launch(intent);
        return Unit.INSTANCE;
    }

    @Override
    public void onDestroy() {
        // For non-VIP users with a path, deletion is only scheduled, for when the JVM exits, not
        // performed now.
        if (!MyApplication.getUserInfo().isVip() && path != null){
            new File(path).deleteOnExit();
        }
        super.onDestroy();
        // Stops the polling loop, which would otherwise keep reposting itself after the activity
        // is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed with a toast; of the operation buttons, only retake and a successful
        // save call finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.showToast(RecordAfterActivity.this, "请先完成操作！");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasClickShare) {
            Log.d("lzy", "onResume:after ");
            ADPlayerUtils adPlayerUtils=new ADPlayerUtils(this);
            adPlayerUtils.showInnerFullAd();
            hasClickShare=false;
        }
    }
}
