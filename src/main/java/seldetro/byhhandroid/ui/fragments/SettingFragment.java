package seldetro.byhhandroid.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.activities.AboutMeActivity;
import seldetro.byhhandroid.ui.activities.ManageAccountActivity;
import seldetro.byhhandroid.ui.activities.PostArticleActivity;
import seldetro.byhhandroid.utils.SettingInfoManager;

public class SettingFragment extends Fragment {

    private SwitchButton tgBtnShowPicture, tgBtnShowOnlyUnread, tgBtnAutoUpdate;
    private SwitchButton tgBtnNewsRemind, tgBtnMailsRemind, tgBtnVibrateRemind, tgBtnVoiceRemind;
    private TextView tvShowPicture, tvShowOnlyUnread, tvAutoUpdate;
    private TextView tvNewsRemind, tvMailsRemind, tvVibrateRemind, tvVoiceRemind;
    private SettingInfoManager settingInfoManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingInfoManager = new SettingInfoManager(getActivity());

        setToggleButton();
        setDialogChoose();
        setClickListener();
    }


    /* 设置ToggleButton */
    private void setToggleButton() {
        Activity thisActivity = getActivity();
        tgBtnShowPicture = (SwitchButton) thisActivity.findViewById(R.id.tgBtn_show_picture);
        tvShowPicture = (TextView) thisActivity.findViewById(R.id.tv_show_picture);
        tgBtnShowOnlyUnread = (SwitchButton) thisActivity.findViewById(R.id.tgBtn_show_only_unread);
        tvShowOnlyUnread = (TextView) thisActivity.findViewById(R.id.tv_show_only_unread);
        tgBtnAutoUpdate = (SwitchButton) thisActivity.findViewById(R.id.tgBtn_auto_update);
        tvAutoUpdate = (TextView) thisActivity.findViewById(R.id.tv_auto_update);
        tgBtnMailsRemind = (SwitchButton) thisActivity.findViewById(R.id.btn_remind_mails);
        tvMailsRemind = (TextView) thisActivity.findViewById(R.id.tv_remind_mails);
        tgBtnNewsRemind = (SwitchButton) thisActivity.findViewById(R.id.btn_remind_news);
        tvNewsRemind = (TextView) thisActivity.findViewById(R.id.tv_remind_news);
        tgBtnVibrateRemind = (SwitchButton) thisActivity.findViewById(R.id.btn_vibrate_remind);
        tvVibrateRemind = (TextView) thisActivity.findViewById(R.id.tv_vibrate_remind);
        tgBtnVoiceRemind = (SwitchButton) thisActivity.findViewById(R.id.btn_voice_remind);
        tvVoiceRemind = (TextView) thisActivity.findViewById(R.id.tv_voice_remind);

        SettingSwitchCheckListener checkListener = new SettingSwitchCheckListener();

        tgBtnShowPicture.setChecked(settingInfoManager.isAutoShowPicture());
        tgBtnShowPicture.setOnCheckedChangeListener(checkListener);

        tgBtnShowOnlyUnread.setChecked(settingInfoManager.isOnlyShowUnread());
        tgBtnShowOnlyUnread.setOnCheckedChangeListener(checkListener);

        tgBtnAutoUpdate.setChecked(settingInfoManager.isAutoCheckUpdate());
        tgBtnAutoUpdate.setOnCheckedChangeListener(checkListener);

        tgBtnNewsRemind.setChecked(settingInfoManager.isRemindNewsOn());
        tgBtnNewsRemind.setOnCheckedChangeListener(checkListener);

        tgBtnMailsRemind.setChecked(settingInfoManager.isRemindMailsOn());
        tgBtnMailsRemind.setOnCheckedChangeListener(checkListener);

        tgBtnVibrateRemind.setChecked(settingInfoManager.isVibrateOn());
        tgBtnVibrateRemind.setOnCheckedChangeListener(checkListener);

        tgBtnVoiceRemind.setChecked(settingInfoManager.isVoiceOn());
        tgBtnVoiceRemind.setOnCheckedChangeListener(checkListener);
    }

    private void setClickListener() {
        getActivity().findViewById(R.id.btn_account_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManageAccountActivity.class);
                startActivity(intent);
            }
        });
        getActivity().findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PostArticleActivity.class);
                intent.putExtra("boardName", "BBSDev");
                intent.putExtra("postType", "反馈");
                startActivity(intent);
            }
        });
        getActivity().findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutMeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setDialogChoose() {
        final TextView tvTimeInterval = (TextView) getActivity().findViewById(R.id.tv_time_interval);
        final TextView tvUploadQuality = (TextView) getActivity().findViewById(R.id.tv_upload_quality);

        final String[] timeIntervalStrings = new String[]{"30秒", "5分钟", "15分钟", "30分钟"};
        final String[] uploadQualityStrings = new String[]{"高", "中", "低"};
        tvTimeInterval.setText(timeIntervalStrings[settingInfoManager.getTimeInterval()]);
        tvUploadQuality.setText(uploadQualityStrings[settingInfoManager.getUploadPictureQuality()]);

        getActivity().findViewById(R.id.btn_time_interval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int timeInterval = settingInfoManager.getTimeInterval();
                new AlertDialog.Builder(getActivity())
                        .setTitle("新鲜事拉取时间")
                        .setSingleChoiceItems(timeIntervalStrings, timeInterval, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingInfoManager.setTimeInterval(which);
                                tvTimeInterval.setText(timeIntervalStrings[which]);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        getActivity().findViewById(R.id.btn_upload_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quality = settingInfoManager.getUploadPictureQuality();
                new AlertDialog.Builder(getActivity())
                        .setTitle("上传图片质量")
                        .setSingleChoiceItems(uploadQualityStrings, quality, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingInfoManager.setUploadPictureQuality(which);
                                tvUploadQuality.setText(uploadQualityStrings[which]);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    /* 保存开关状态并更新对应文字颜色 */
    class SettingSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TextView textView = null;
            buttonView.setChecked(isChecked);
            switch (buttonView.getId()) {
                case R.id.btn_remind_news:
                    settingInfoManager.setIsRemindNewsOn(isChecked);
                    textView = tvNewsRemind; break;
                case R.id.btn_remind_mails:
                    settingInfoManager.setIsRemindMailsOn(isChecked);
                    textView = tvMailsRemind; break;
                case R.id.btn_vibrate_remind:
                    settingInfoManager.setIsVibrateOn(isChecked);
                    textView = tvVibrateRemind; break;
                case R.id.btn_voice_remind:
                    settingInfoManager.setIsVoiceOn(isChecked);
                    textView = tvVoiceRemind; break;
                case R.id.tgBtn_show_picture:
                    settingInfoManager.setIsAutoShowPicture(isChecked);
                    textView = tvShowPicture; break;
                case R.id.tgBtn_show_only_unread:
                    settingInfoManager.setIsOnlyShowUnread(isChecked);
                    textView = tvShowOnlyUnread; break;
                case R.id.tgBtn_auto_update:
                    settingInfoManager.setIsAutoCheckUpdate(isChecked);
                    textView = tvAutoUpdate; break;
            }
            if (textView != null) {
                if (isChecked) textView.setTextColor(getResources().getColor(R.color.setting_checked));
                else textView.setTextColor(getResources().getColor(R.color.setting_unchecked));
            }
        }
    }

}
