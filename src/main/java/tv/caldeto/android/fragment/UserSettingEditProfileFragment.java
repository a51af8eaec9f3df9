/*
 * Builds the edit-profile screen: when the view is created it asks AccountModule for the current
 * user, fills in the name, bio and avatar, and shows the save menu item only while the trimmed
 * name is non-empty. Tapping the avatar opens the gallery picker, first asking for write-storage
 * permission if needed; the picked image goes to CropImageFragment, which replaces this screen.
 * The cropped file path comes back as a CropImageEvent to EventHandler, which stores it in
 * mNewAvatarPath. When the view is rebuilt, initData shows that file and reveals save. Save sends
 * path, name and bio to ProfileModule and posts ChangeAvatarEvent on success.
 */
package tv.caldeto.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import java.io.File;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.ChangeAvatarEvent;
import tv.caldeto.android.event.CropImageEvent;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.AccountModule;
import tv.caldeto.android.react.js.ProfileModule;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.utils.ViewUtils;

public class UserSettingEditProfileFragment extends BasicToolbarFragment {

    /**
     * The two request codes differ, so the gallery result in onActivityResult and the permission
     * answer in the HomeActivity listener can each match only their own request.
     */
    private static final int REQUEST_CODE_IMAGE = 0x01;
    private static final int REQUEST_CODE_PERMISSION_EDIT_AVATAR = 0x11;

    private ImageView mAvatarImageView;
    private ImageView mEditAvatar;
    private EditText mName;
    private EditText mPublicBio;
    private View mLoading;

    /**
     * This is the path of the latest cropped avatar file, or null until a crop arrives. It
     * survives onDestroyView, because only the view fields are cleared there, so it is still set
     * when this screen is rebuilt after cropping.
     */
    private String mNewAvatarPath;

    /**
     * This is assigned in onCreateOptionsMenu. The text watcher and the avatar runnable
     * dereference it, so they rely on the menu already having been created.
     */
    private MenuItem mSaveItem;

    private EventHandler mEventHandler;

    private FeedItemFactory mFactory = new FeedItemFactory();

    /**
     * The watcher is attached to both fields, but only the trimmed name decides visibility. A name
     * of "  " hides save even while the bio changes, and any edit with a non-blank name shows it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String nameString = mName.getText().toString().trim();

            if (TextUtils.isEmpty(nameString)) {
                mSaveItem.setVisible(false);
            } else {
                mSaveItem.setVisible(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than with the view keeps the handler subscribed while the
        // crop screen has replaced this fragment's view, so the crop result is not lost. It is
        // unregistered only in onDestroy.
        mEventHandler = new EventHandler();
        EventDispatcher.register(mEventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(mEventHandler);
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAvatarImageView = null;
        mEditAvatar = null;
        mName = null;
        mPublicBio = null;
        mLoading = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fragment_title_edit_profile));
        mAvatarImageView = findViewById(view, R.id.user_avatar);
        mEditAvatar = findViewById(view, R.id.edit_avatar);
        mName = findViewById(view, R.id.user_name);
        mPublicBio = findViewById(view, R.id.public_bio);
        mLoading = findViewById(view, R.id.save_loading);
        initData();
    }

    private void initData() {
        // Registering the FEED_USER creator lets mFactory, which is passed to both
        // JSModelCallbacks in this class, build the models their success methods receive.
        mFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        // The user info arrives asynchronously. The watchers are added only after setText, so
        // filling the fields does not itself make the save item visible.
        AppContext.getInstance().getJSModule(AccountModule.class).getInfo(ReactCallback.obtain(new JSModelCallback<User>(mFactory) {
            @Override
            void success(User user) {
                mName.setText(user.getName());
                // An empty description is replaced by the default description string, the same
                // fallback that onOptionsItemSelected uses when the bio is saved empty.
                mPublicBio.setText(TextUtils.isEmpty(user.getDesc()) ? getResources().getString(R.string.default_user_description) : user.getDesc());
                mName.addTextChangedListener(mTextWatcher);
                mPublicBio.addTextChangedListener(mTextWatcher);
                ImageUtils.setImage(mAvatarImageView, user.getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
            }

            @Override
            boolean error(ReactCallback.ErrorInfo errorInfo) {
                return false;
            }
        }));
        mEditAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the permission already granted, the picker opens at once. Otherwise the
                // dialog's confirm button requests it, and the answer arrives through the
                // HomeActivity listener set below.
                if (SysUtils.hasWriteExternalPermission(getContext())) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE);
                } else {
                    SCDialogFragment.showDialog(getContext(), R.drawable.ic_dialog_error, getString(R.string.dialog_notice), getString(R.string.dialog_content_permission), getString(R.string.dialog_button_text_ok), getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment, View view) {
                            switch (view.getId()) {
                                case R.id.confirm:
                                    dialogFragment.dismiss();
                                    SysUtils.requestWriteExternalPermission(getActivity(), REQUEST_CODE_PERMISSION_EDIT_AVATAR);
                                    break;
                                case R.id.cancel:
                                    dialogFragment.dismiss();
                                    break;
                            }
                        }
                    });
                }
            }
        });

        // This is non-empty only after EventHandler has received a crop, typically when returning
        // from the crop screen. onCreateOptionsMenu hides the save item, so showing it is posted
        // to a later main-thread turn instead of done inline.
        if (!TextUtils.isEmpty(mNewAvatarPath)) {
            ImageUtils.setImage(mAvatarImageView, new File(mNewAvatarPath));
            mAvatarImageView.post(new Runnable() {
                @Override
                public void run() {
                    mSaveItem.setVisible(true);
                }
            });
        }

        ((HomeActivity) getActivity()).setRequestPermissionsResultListener(new HomeActivity.RequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Permissions and grantResults are matched by index. Only a granted
                // WRITE_EXTERNAL_STORAGE opens the picker, and empty results do nothing.
                switch (requestCode) {
                    case REQUEST_CODE_PERMISSION_EDIT_AVATAR:
                        for (int i = 0; i < grantResults.length; i++) {
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, REQUEST_CODE_IMAGE);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                // Cancelled picks and null data are ignored. The picked URI goes to the crop
                // screen as a string with CROP_MODE_AVATAR, the mode EventHandler accepts.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Bundle args = new Bundle();
                    args.putString(CropImageFragment.KEY_IMAGE_URI, data.getData().toString());
                    args.putInt(CropImageFragment.KEY_CROP_MODE, CropImageFragment.CROP_MODE_AVATAR);
                    JumpHelper.replaceFragment(getContext(), CropImageFragment.class, args);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item starts hidden. Only the text watcher or the avatar runnable in initData
        // make it visible.
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_setting, menu);
        mSaveItem = menu.findItem(R.id.action_save);
        mSaveItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                ViewUtils.hideIme(mName);
                mLoading.setVisibility(View.VISIBLE);
                // Trimmed input is sent, so "  Ann " is sent as "Ann". A blank name is sent as
                // null, and a blank bio is replaced by the default description.
                String userName = TextUtils.isEmpty(mName.getText().toString().trim()) ? null : mName.getText().toString().trim();
                String desc = TextUtils.isEmpty(mPublicBio.getText().toString().trim()) ? getResources().getString(R.string.default_user_description) : mPublicBio.getText().toString().trim();
                // The loading view shown above is hidden in both success and error, so every
                // completed call clears it.
                AppContext.getInstance().getJSModule(ProfileModule.class).saveProfile(mNewAvatarPath, userName, desc, ReactCallback.obtain(new JSModelCallback<FeedItem>(mFactory) {
                    @Override
                    void success(FeedItem feedItem) {
                        mLoading.setVisibility(View.GONE);
                        SCToastUtils.showToast(getResources().getString(R.string.toast_saved));
                        // ChangeAvatarEvent is posted only when a cropped file was part of this
                        // save, carrying the same local path that was passed to saveProfile.
                        if (!TextUtils.isEmpty(mNewAvatarPath)) {
                            EventDispatcher.post(new ChangeAvatarEvent(mNewAvatarPath));
                        }
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                        mLoading.setVisibility(View.GONE);
                        return false;
                    }
                }));
                break;
            case android.R.id.home:
                ViewUtils.hideIme(mName);
                break;
        }
        // Both handled cases still fall through to the superclass, so it keeps its own handling of
        // the home item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is an Otto subscriber, registered through EventDispatcher in onCreate.
     */
    private class EventHandler {
        @Subscribe
        public void cropImage(CropImageEvent event) {
            // Only CROP_MODE_AVATAR results are taken, the mode onActivityResult passes to the
            // crop screen. Other modes are ignored.
            switch (event.getCropMode()) {
                case CropImageFragment.CROP_MODE_AVATAR:
                    // A previous cropped file is deleted before its path is replaced, so repeated
                    // crops leave only the newest file referenced.
                    if (!TextUtils.isEmpty(mNewAvatarPath)) {
                        File file = new File(mNewAvatarPath);
                        if (file == null || !file.exists()) {
                        }
                        file.delete();
                        mNewAvatarPath = null;
                    }
                    mNewAvatarPath = event.getCropImagePath();
                    break;
            }
        }
    }
}
