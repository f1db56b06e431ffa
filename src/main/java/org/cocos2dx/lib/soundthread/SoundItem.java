/*
 * Holds the playback settings for one loaded sound: its ID, left and right volume, priority, rate,
 * loop flag and a stop flag. play() does not play anything directly; it hands this object to the
 * SoundThread given at construction through putSound. New items start at zero volume, priority 1,
 * rate 1.0 and no looping, so callers must set the volumes before playing.
 */
package org.cocos2dx.lib.soundthread;

public class SoundItem	{
	
	private boolean _isStop = false;
	private int _soundId;
	private float _leftVolumn = 0;
	private float _rightVolumn = 0;
	private int _priority = 1;
	private float _rate = 1.0f;
	private boolean _isLoop = false;
	
	private SoundThread _soundThread;

	public SoundItem(int soundId,SoundThread thread) {
		_soundId = soundId;
		_soundThread = thread;
	}
	
	public void play()	{
		_soundThread.putSound(this);
	}
	
	public boolean isStop() {
		return _isStop;
	}
	public void setIsStop(boolean _isStop) {
		this._isStop = _isStop;
	}
	public int getSoundId() {
		return _soundId;
	}
	public void setSoundId(int soundId) {
		this._soundId = soundId;
	}
	public float getLeftVolumn() {
		return _leftVolumn;
	}
	public void setLeftVolumn(float leftVolumn) {
		this._leftVolumn = leftVolumn;
	}
	public float getRightVolumn() {
		return _rightVolumn;
	}
	public void setRightVolumn(float rightVolumn) {
		this._rightVolumn = rightVolumn;
	}

	public int getPriority() {
		return _priority;
	}

	public void setPriority(int priority) {
		this._priority = priority;
	}

	public float getRate() {
		return _rate;
	}

	public void setRate(float rate) {
		this._rate = rate;
	}

	public boolean isLoop() {
		return _isLoop;
	}

	public void setIsLoop(boolean _isLoop) {
		this._isLoop = _isLoop;
	}
}
