/*
 * Checks that SoundThread plays queued SoundItems in order on its own thread. A shadow SoundPool
 * records each play and stop call and hands out stream ids from 101 up. A stop item for a sound id
 * stops the stream that its play returned. A stop for a sound that never played makes no call.
 */
package org.cocos2dx.lib.soundthread;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundThreadTest.RecordingSoundPool.class)
public class SoundThreadTest {

    /** Records what reaches the SoundPool, with a new stream id for each play. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static so the test can read it; copy-on-write because SoundThread appends from its own
         * thread while the test thread reads.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();
        static int nextStream = 100;

        @Override
        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            calls.add("play " + soundID + " " + leftVolume + " " + rightVolume + " " + priority + " " + loop + " " + rate);
            // Pre-increment, so the first play returns 101 and the second 102.
            return ++nextStream;
        }

        @Implementation
        protected void stop(int streamID) {
            calls.add("stop " + streamID);
        }
    }

    @Test
    public void itemsPlayInOrderAndAStopItemStopsItsStream() throws Exception {
        List<String> calls = RecordingSoundPool.calls;
        SoundThread thread = new SoundThread(new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
        thread.start();

        SoundItem music = new SoundItem(1, thread);
        music.setLeftVolumn(0.5f);
        music.setRightVolumn(0.25f);
        music.setIsLoop(true);
        music.play();
        SoundItem click = new SoundItem(2, thread);
        click.setRate(1.5f);
        click.setPriority(3);
        click.play();
        SoundItem stopMusic = new SoundItem(1, thread);
        stopMusic.setIsStop(true);
        // Stops sound 1, whose play returned 101, hence the expected stop 101.
        stopMusic.play();
        SoundItem stopNothing = new SoundItem(7, thread);
        stopNothing.setIsStop(true);
        // Sound 7 never played, so no stop call is expected from it.
        stopNothing.play();

        // Waits up to two seconds for three calls, then 50 ms more so a stray fourth call would
        // show in the assert.
        for (int i = 0; i < 100 && calls.size() < 3; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        thread.interrupt();
        thread.join(1000);
        // Looping maps to -1 and no looping to 0; with nothing set, an item plays at volume 0.0,
        // priority 1 and rate 1.0.
        assertEquals(List.of("play 1 0.5 0.25 1 -1 1.0", "play 2 0.0 0.0 3 0 1.5", "stop 101"), calls);
    }
}
