package com.pelrovia.zge;

/**
 * One queued AudioSystem event. mType is the event (0/1 play, 2 stop, 3 pause, 4 resume, 5 pause
 * all, 6 resume all, 9 volume); mOffset and mSize place the sound inside the "dataAudio" pack, and
 * the offset is also the key that finds its player later.
 */
public class AudioSystemEvent {
    public int mType;
    public int mOffset;
    public int mSize;
    /** Only read by the volume event (9). */
    public double mValue = 0;

    /** The sound id is only handed back to the poster; nothing looks a player up by it. */
    public AudioSystemEvent(int p_type, int p_sound_id, int p_offset, int p_size) {
        mType = p_type;
        mOffset = p_offset;
        mSize = p_size;
    }

    /**
     * A command event. Players are found by offset, never by file name, so the file is not kept and
     * the sound id also serves as the offset.
     */
    public AudioSystemEvent(int p_type, int p_sound_id, String p_sound_file) {
        this(p_type, p_sound_id, p_sound_id, 0);
    }
}
