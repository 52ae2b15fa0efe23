/*
 * Reads and writes user settings in the private SharedPreferences file "DB_PER". Each getter reads
 * its key again on every call, falling back to a fixed default, and copies the value into the
 * matching field before returning it. Each setter updates the field and commits the key at once.
 * The stored file is the source of truth, and the fields only mirror the last value read or
 * written through this instance. Because every read goes to the stored file, a change made through
 * another instance with the same file is picked up on the next read.
 */
package seldetro.byhhandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingInfoManager {

	private int timeInterval;

	private boolean isAutoShowPicture;
	private boolean isOnlyShowUnread;

	private int uploadPictureQuality;
	private boolean isAutoCheckUpdate;
	private boolean isRemindNewsOn;
	private boolean isRemindMailsOn;
	private boolean isVibrateOn;
	private boolean isVoiceOn;
	SharedPreferences sp;

	public SettingInfoManager(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app. Every instance opens the same
		// "DB_PER" file, so they all share the same stored values.
		sp = context.getSharedPreferences("DB_PER", Context.MODE_PRIVATE);
	}

	public int getTimeInterval() {
		// Returns 0 until a value has been stored.
		timeInterval = sp.getInt("K_INT_TIME_INTERVAL", 0);
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("K_INT_TIME_INTERVAL", timeInterval);
		// commit writes synchronously, so the value is stored before the setter returns. The same
		// holds for every setter below.
		editor.commit();
	}

	public boolean isAutoShowPicture() {
		isAutoShowPicture = sp.getBoolean("K_BOOL_AUTO_SHOW_PICTURE", true);
		return isAutoShowPicture;
	}

	public void setIsAutoShowPicture(boolean isAutoShowPicture) {
		this.isAutoShowPicture = isAutoShowPicture;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_AUTO_SHOW_PICTURE", isAutoShowPicture);
		editor.commit();
	}

	public boolean isOnlyShowUnread() {
		// Unlike the other boolean settings, this one defaults to false.
		isOnlyShowUnread = sp.getBoolean("K_BOOL_ONLY_SHOW_UNREAD", false);
		return isOnlyShowUnread;
	}

	public void setIsOnlyShowUnread(boolean isOnlyShowUnread) {
		this.isOnlyShowUnread = isOnlyShowUnread;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_ONLY_SHOW_UNREAD", isOnlyShowUnread);
		editor.commit();
	}

	public int getUploadPictureQuality() {
		// Returns 1 until a value has been stored; any other int is saved without a range check.
		uploadPictureQuality = sp.getInt("K_INT_UPLOAD_PIC", 1);
		return uploadPictureQuality;
	}

	public void setUploadPictureQuality(int uploadPictureQuality) {
		this.uploadPictureQuality = uploadPictureQuality;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("K_INT_UPLOAD_PIC", uploadPictureQuality);
		editor.commit();
	}

	public boolean isAutoCheckUpdate() {
		isAutoCheckUpdate = sp.getBoolean("K_BOOL_AUTO_UPDATE", true);
		return isAutoCheckUpdate;
	}

	public void setIsAutoCheckUpdate(boolean isAutoCheckUpdate) {
		this.isAutoCheckUpdate = isAutoCheckUpdate;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_AUTO_UPDATE", isAutoCheckUpdate);
		editor.commit();
	}

	public boolean isRemindNewsOn() {
		isRemindNewsOn = sp.getBoolean("K_BOOL_REMIND_NEWS", true);
		return isRemindNewsOn;
	}

	public void setIsRemindNewsOn(boolean isRemindNewsOn) {
		this.isRemindNewsOn = isRemindNewsOn;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_REMIND_NEWS", isRemindNewsOn);
		editor.commit();
	}

	public boolean isRemindMailsOn() {
		isRemindMailsOn = sp.getBoolean("K_BOOL_REMIND_MAILS", true);
		return isRemindMailsOn;
	}

	public void setIsRemindMailsOn(boolean isRemindMailsOn) {
		this.isRemindMailsOn = isRemindMailsOn;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_REMIND_MAILS", isRemindMailsOn);
		editor.commit();
	}

	public boolean isVibrateOn() {
		isVibrateOn = sp.getBoolean("K_BOOL_VIBRATE", true);
		return isVibrateOn;
	}

	public void setIsVibrateOn(boolean isVibrateOn) {
		this.isVibrateOn = isVibrateOn;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_VIBRATE", isVibrateOn);
		editor.commit();
	}

	public boolean isVoiceOn() {
		isVoiceOn = sp.getBoolean("K_BOOL_VOICE", true);
		return isVoiceOn;
	}

	public void setIsVoiceOn(boolean isVoiceOn) {
		this.isVoiceOn = isVoiceOn;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("K_BOOL_VOICE", isVoiceOn);
		editor.commit();
	}

}
