/*
 * Runs one worker thread that plays short sounds cut out of a single packed asset, driven by
 * events that any thread posts onto a shared queue. Post methods put an event on mEvents and
 * notify it; run() waits on that monitor, then drains the queue and picks the action by the
 * event's type code. Sounds are found by their file offset, not by the id a post returns.
 * MediaPlayers move between a pool of free players and a list of busy ones, both guarded by
 * mPlayersMapLock and shared with onCompletion, which returns finished players to the pool. init()
 * must start the worker, and SetPackFilesManager must supply a source, before any event is
 * handled.
 */
package com.pelrovia.zge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.bosphere.filelogger.FL;
import com.norroren.PackFilesManager;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String LOG_TAG = "AudioSystem";
    /**
     * Static, so every instance and the static post methods share one queue; its monitor is also
     * what the worker waits on.
     */
    private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();

    private boolean mIsRunning = false;
    /**
     * Busy players in start order; lookups return the first match by offset, and eviction scans
     * from the front.
     */
    private static Vector<AudioEventStruct> mAudioEvents = new Vector<AudioEventStruct>();

    /**
     * Set by command 5 and cleared by 6; while true the worker discards every other event it
     * takes.
     */
    boolean audio_system_paused = false;

    /**
     * Shared counter behind the ids the post methods return; the first id handed out is 0.
     */
    private static int mLastSoundID = 0;

    /**
     * Guards mAudioEvents and mFreePlayersQueue between the worker and onCompletion.
     */
    private static ReentrantLock mPlayersMapLock = new ReentrantLock();

    /**
     * Upper bound on free plus busy players; init creates half of it up front.
     */
    private static int max_sounds_count = 20;

    /**
     * Fixed capacity of 20, so add throws IllegalStateException when full; FreeOneOfBusyPlayers
     * only creates a player while busy plus free stays below 20.
     */
    private static Queue<MediaPlayer> mFreePlayersQueue=new ArrayBlockingQueue<MediaPlayer>(max_sounds_count);
    /**
     * Volume applied to each newly started sound; command 9 overwrites it with the last value
     * posted.
     */
    private float sound_volume = 1.0f;

      private PackFilesManager mPackFilesManager;

    /**
     * Pairs a busy player with the offset it was started for; is_looped decides whether
     * onCompletion restarts it and whether FreeOneOfBusyPlayers spares it.
     */
    private class AudioEventStruct{
        public MediaPlayer mplayer;
        public Integer file_offset;
        public Boolean is_looped;
        public AudioEventStruct(MediaPlayer mplayer, Integer file_offset) {
            this.mplayer = mplayer;
            this.file_offset = file_offset;
            this.is_looped = false;
        }
    }



    public AudioSystem(Context p_context) {
    }

    /**
     * Returns early when already running, because starting the same Thread twice throws
     * IllegalThreadStateException; after shutdown it answers false, as a Thread runs only once.
     * The pool starts with 20 / 2 = 10 players and grows on demand.
     */
    public boolean init() {
        if(mIsRunning || getState() != State.NEW){
            return mIsRunning;
        }
        mIsRunning = true;

        // The pool and list are static, so players left by an earlier instance are released before
        // the pool is rebuilt.
        for (MediaPlayer player : mFreePlayersQueue) player.release();
        mFreePlayersQueue.clear(); 

        //создаем начальные количество плееров

        for(int i=0;i<max_sounds_count/2;i++){
            mFreePlayersQueue.add(new MediaPlayer());
        }
        

        start();
        return true;
    }

    /**
     * Until this is non-null the worker takes no events and they stay queued.
     */
    public void SetPackFilesManager(PackFilesManager packFilesManager){
        mPackFilesManager = packFilesManager;
    }

    /**
     * Clears the flag and interrupts the worker, which wakes it from wait; run() then exits, or
     * does so once it finishes draining the current batch.
     */
    public void shutdown() {
        mIsRunning = false;
        interrupt();
    }

    /**
     * Queues a play event of type p_audio_event with the fixed offset and size below, and returns
     * the id taken from the shared counter.
     */
    public final static int postPlayEvent(int p_audio_event, String sound_file) {

        int sound_size = 2312;
        int sound_offset = 973;

        int sound_id = mLastSoundID++;


        AudioSystemEvent new_event = new AudioSystemEvent(p_audio_event, sound_id, sound_offset, sound_size);

        try {
            // Holding the mEvents monitor is required by notify(), which wakes the worker if it
            // sits in wait().
            synchronized (mEvents) {
                mEvents.put(new_event);
                mEvents.notify();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return sound_id;
    }

    /**
     * Like postPlayEvent but with a caller-given offset and byte length inside the packed audio
     * asset; type 0 plays once, 1 loops.
     */
    public final int postPlayEventNew(int p_audio_event, int file_sound_offset, int sound_size) {

        int sound_id = mLastSoundID++;


        AudioSystemEvent new_event = new AudioSystemEvent(p_audio_event, sound_id, file_sound_offset, sound_size);

        try {
            synchronized (mEvents) {
                mEvents.put(new_event);
                mEvents.notify();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return sound_id;
    }

    /**
     * Linear scan made with mPlayersMapLock held by the caller; file_offset is unboxed for the
     * comparison, and the earliest-started busy player with this offset, or null, is returned.
     */
    final AudioEventStruct GetEventStructByOffset(int offset){
        Enumeration<AudioEventStruct> busy =  mAudioEvents.elements();
        while (busy.hasMoreElements()){
            AudioEventStruct current_event_struct = busy.nextElement();
            if(current_event_struct.file_offset== offset){
                return current_event_struct;
            }
        }
        return null;
    }

    /**
     * True while any busy player has this offset, paused ones included; a player leaves the list
     * only on stop, completion or eviction.
     */
    public final boolean IsSoundPlaying(int offset){
        mPlayersMapLock.lock();
        AudioEventStruct current_player_struct = GetEventStructByOffset(offset);
        boolean res = (current_player_struct!=null);
        mPlayersMapLock.unlock();
        return res;

    }

    /**
     * Queues command 9; the worker stores new_value as the volume for later sounds and applies it
     * to the first busy player with this offset, so 0.5 becomes 0.5f on both channels.
     */
    public final int postSetVolumeEvent(int offset, double new_value){

        int sound_size = 0;

        int sound_id = mLastSoundID++;

        AudioSystemEvent new_event = new AudioSystemEvent(9, sound_id, offset, sound_size);
        new_event.mValue = new_value;

        try {
            synchronized (mEvents) {
                mEvents.put(new_event);
                mEvents.notify();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return sound_id;
    }

    /**
     * Changes only the flag, not MediaPlayer looping, so a sound started with type 0 restarts in
     * onCompletion once set to true; only the first match by offset is changed.
     */
    public final void SetSoundLoop(int offset, Boolean value){
        mPlayersMapLock.lock();
        AudioEventStruct current_player_struct = GetEventStructByOffset(offset);
        if(current_player_struct!=null){
            current_player_struct.is_looped = value;
        }
        mPlayersMapLock.unlock();
    }


    /**
     * Queues an event with no offset or size, as used for commands 5 and 6 with id -1.
     */
    public static final void postCommandEvent(int p_audio_command, int p_sound_id) {

        AudioSystemEvent new_event = new AudioSystemEvent(p_audio_command, p_sound_id, null);

        try {
            synchronized (mEvents) {
                mEvents.put(new_event);
                mEvents.notify();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with mPlayersMapLock held when the pool is empty. Below the 20-player cap it only
     * adds a new player; otherwise it stops and recycles one busy player. Example: with 20 busy
     * and all looped, the scan reaches the last element and takes it.
     */
    private final void FreeOneOfBusyPlayers(){

        if(mAudioEvents.size()+mFreePlayersQueue.size()<max_sounds_count){
            mFreePlayersQueue.add(new MediaPlayer());
            return;
        }

        // prefer a non-looped player; the last one is taken even if looped
        Enumeration<AudioEventStruct> busy = mAudioEvents.elements();
        while (busy.hasMoreElements()){
            AudioEventStruct current_player_struct = busy.nextElement();
            if(!current_player_struct.is_looped || current_player_struct == mAudioEvents.lastElement()){
                current_player_struct.mplayer.stop();
                current_player_struct.mplayer.reset();
                // The loop breaks right after this removal, so the enumeration is never advanced
                // over the changed vector.
                mAudioEvents.remove(current_player_struct);
                mFreePlayersQueue.add(current_player_struct.mplayer);
                break;
            }
        }
    }

    @Override
    public void run() {

        // Each pass waits for work, then drains until the queue reads empty.
        while (mIsRunning) {

            boolean eventsEmpty;

            synchronized (mEvents){
            eventsEmpty = mEvents.isEmpty();
                    // Waits when nothing is queued or no pack source is set; a notify from a post
                    // method or the interrupt from shutdown ends the wait, and emptiness is read
                    // again.
                    if (eventsEmpty || mPackFilesManager==null) {
                        try {
                            mEvents.wait();
                        } catch (InterruptedException e) {
                        }

                        eventsEmpty = mEvents.isEmpty();
                    }
            }

            // eventsEmpty is refreshed after each take, so this ends once the last queued event is
            // taken.
            while (!eventsEmpty && mPackFilesManager!=null) {

                try {

                    AudioSystemEvent current_event = null;
                    synchronized (mEvents) {
                        // mEvents is private and only run takes from it, so after the non-empty
                        // check under the same monitor this take returns at once.
                        current_event = mEvents.take();
                        eventsEmpty = mEvents.isEmpty();
                    }


                    // Skipped events are dropped, not requeued, so a play posted during a pause
                    // never sounds after the resume.
                    if (audio_system_paused && current_event.mType!=6) {
                        continue;
                    }


                    switch (current_event.mType) {
                        case 0:
                        case 1:// play event, type 1 is looped
                        {

                            mPlayersMapLock.lock();

                            AudioEventStruct current_player_struct = null;

                            try {

                                // Frees or creates a player so the poll below returns one.
                                if(mFreePlayersQueue.isEmpty()){
                                    FreeOneOfBusyPlayers();
                                }

                                MediaPlayer current_player = mFreePlayersQueue.poll();

                                current_player_struct = new AudioEventStruct(current_player, current_event.mOffset);

                                // Every sound lives in this one asset; each play opens a fresh
                                // descriptor and closes it after setDataSource.
                                AssetFileDescriptor afd = mPackFilesManager.getAssetFileDescriptorForClose("dataAudio");
                                if (afd == null) throw new FileNotFoundException("dataAudio");
                                FileDescriptor current_fd = afd.getFileDescriptor();


                                    try{
                                        current_player.reset();
                                        final long startOffset = afd.getStartOffset();
                                        // The event offset is relative to the asset's start inside
                                        // its file: mOffset 1000 with start offset 4096 reads
                                        // mSize bytes from position 5096.
                                        current_player.setDataSource(current_fd, current_event.mOffset + startOffset, current_event.mSize);

                                    }catch (IllegalStateException isx){
                                        // The player is reset and the same source set once more; a
                                        // second failure propagates.
                                        isx.printStackTrace();
                                        current_player.reset();
                                        final long startOffset = afd.getStartOffset();
                                        current_player.setDataSource(current_fd, current_event.mOffset + startOffset, current_event.mSize);
                                    }finally {
                                        // MediaPlayer lets the caller close the descriptor as soon as
                                        // setDataSource returns, and it is closed when that fails too.
                                        afd.close();
                                    }


                                // Lets onCompletion return the player to the pool or restart it.
                                current_player.setOnCompletionListener(this);

                                // prepare() is synchronous, so the worker blocks until the data is
                                // ready and start() can follow.
                                current_player_struct.mplayer.prepare();
                                // Type 1 loops inside MediaPlayer and is also flagged looped so
                                // eviction prefers other players.
                                current_player_struct.mplayer.setLooping(current_event.mType==1);
                                current_player_struct.is_looped = (current_event.mType==1);
                                current_player_struct.mplayer.setVolume(sound_volume,sound_volume);

                                current_player.start();

                            } catch (IOException e) {
                                // Also reached when the asset descriptor is missing, through the
                                // FileNotFoundException thrown above.
                                FL.w(LOG_TAG, "Audio Not Found");
                                e.printStackTrace();
                                // The player never started: it goes back to the free ones, not the busy list.
                                current_player_struct.mplayer.reset();
                                mFreePlayersQueue.add(current_player_struct.mplayer);
                                current_player_struct = null;
                            }
                            finally {
                                // Only a started player joins the busy list.
                                if(current_player_struct!=null){
                                    mAudioEvents.add(current_player_struct);
                                }
                                mPlayersMapLock.unlock();
                            }

                        }
                        break;
                        case 2: {// stop every player with this offset
                            mPlayersMapLock.lock();
                            try{
                                AudioEventStruct current_player_struct = GetEventStructByOffset(current_event.mOffset);
                                // Repeats the lookup until no player has this offset, so every
                                // copy of the sound stops, not just the first.
                                while (current_player_struct!=null){
                                    current_player_struct.mplayer.stop();
                                    current_player_struct.mplayer.reset();
                                    mAudioEvents.remove(current_player_struct);
                                    mFreePlayersQueue.add(current_player_struct.mplayer);
                                    current_player_struct = GetEventStructByOffset(current_event.mOffset);
                                }

                            }finally {
                                mPlayersMapLock.unlock();
                            }
                        }
                        break;
                        case 3: {// pause by offset

                            mPlayersMapLock.lock();
                            try{
                                AudioEventStruct current_player_struct = GetEventStructByOffset(current_event.mOffset);

                                // Only the first match pauses; it stays in the busy list and keeps
                                // its slot.
                                if(current_player_struct!=null){
                                    current_player_struct.mplayer.pause();
                                }
                            }
                            finally {
                                mPlayersMapLock.unlock();
                            }
                        }
                        break;
                        case 4: {// resume by offset

                            mPlayersMapLock.lock();
                            try{
                                AudioEventStruct current_player_struct = GetEventStructByOffset(current_event.mOffset);

                                // start() resumes the matched player from where it paused.
                                if(current_player_struct!=null){
                                    current_player_struct.mplayer.start();
                                }
                            }
                            finally {
                                mPlayersMapLock.unlock();
                            }
                        }
                        break;
                        case 9: {// set volume
                            mPlayersMapLock.lock();
                            // Stored before the lookup, so it becomes the default volume even when
                            // no player has this offset.
                            sound_volume = (float) current_event.mValue;
                            AudioEventStruct current_player_struct = GetEventStructByOffset(current_event.mOffset);
                            if(current_player_struct!=null){
                                current_player_struct.mplayer.setVolume((float)current_event.mValue, (float) current_event.mValue);
                            }
                            mPlayersMapLock.unlock();
                        }
                        break;

                        case 5: {// pause all players
                            // From the next event on, everything but command 6 is dropped.
                            audio_system_paused = true;
                            mPlayersMapLock.lock();
                            try{
                                Enumeration<AudioEventStruct> busy = mAudioEvents.elements();

                                while (busy.hasMoreElements()){
                                    busy.nextElement().mplayer.pause();
                                }
                            }finally {
                                mPlayersMapLock.unlock();
                            }
                        }
                        break;
                        case 6: {// resume all players
                            // Later events are handled again; every busy player gets start(),
                            // including ones that were not playing before the pause.
                            audio_system_paused = false;
                            mPlayersMapLock.lock();
                            try{
                                Enumeration<AudioEventStruct> busy = mAudioEvents.elements();

                                while (busy.hasMoreElements()){
                                    busy.nextElement().mplayer.start();
                                }
                            }finally {
                                mPlayersMapLock.unlock();
                            }
                        }
                        break;

                    }


                } catch (InterruptedException e) {
                    // Reached if take is interrupted; the loop then carries on.
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
      // Locks because the worker changes the same lists; a player not in the busy list is ignored.
      mPlayersMapLock.lock();
        try {
            Enumeration<AudioEventStruct> busy = mAudioEvents.elements();

            while (busy.hasMoreElements()) {
                AudioEventStruct current_element = busy.nextElement();
                if (current_element.mplayer == mp) {
                    // A looped sound restarts, which also turns a sound flagged by SetSoundLoop
                    // into a MediaPlayer loop.
                    if (current_element.is_looped) {
                        mp.start();
                        mp.setLooping(true);
                    } else {
                        // Stopped and reset so the pool holds only idle players ready for
                        // setDataSource.
                        mp.stop();
                        mp.reset();
                        mAudioEvents.remove(current_element);

                        mFreePlayersQueue.add(current_element.mplayer);
                    }
                    // Returns after the first match; the finally still releases the lock.
                    return;
                }
            }
        }
        finally {
            mPlayersMapLock.unlock();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        FL.w(LOG_TAG, "AUDIO ERROR LISTENER");
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // for it.
        return true;
    }


}
