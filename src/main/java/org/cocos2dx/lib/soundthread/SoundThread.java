package org.cocos2dx.lib.soundthread;

import android.media.SoundPool;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays the SoundItems put to it, in order, through one SoundPool, off the caller's thread.
 */
public class SoundThread extends Thread {

	private final SoundPool _soundPool;
	private final LinkedBlockingQueue<SoundItem> _soundQueue = new LinkedBlockingQueue<SoundItem>();
	/** The stream this thread last started for each sound id, for stop items. */
	private final HashMap<Integer, Integer> _streamIds = new HashMap<Integer, Integer>();

	public SoundThread(SoundPool soundPool) {
		_soundPool = soundPool;
	}

	public void putSound(SoundItem item) {
		_soundQueue.offer(item);
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				playSound(_soundQueue.take());
			}
		} catch (InterruptedException e) {
			// Interrupting the thread ends it.
		}
	}

	private void playSound(SoundItem item) {
		if (item.isStop()) {
			Integer streamId = _streamIds.remove(item.getSoundId());
			if (streamId != null) {
				_soundPool.stop(streamId);
			}
			return;
		}
		int streamId = _soundPool.play(item.getSoundId(), item.getLeftVolumn(), item.getRightVolumn(),
				item.getPriority(), item.isLoop() ? -1 : 0, item.getRate());
		_streamIds.put(item.getSoundId(), streamId);
	}
}
