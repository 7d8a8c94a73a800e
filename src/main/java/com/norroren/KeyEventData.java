/*
 * Mutable holder for one key event's action code, key code and Unicode character; the no-argument
 * constructor sets all three to zero.
 */
package com.norroren;

public class KeyEventData
{
    public int ActionCode;
    public int KeyCode;
    public int UniChar;

    public KeyEventData()
    {
        ActionCode = 0;
        KeyCode = 0;
        UniChar = 0;
    }

    public KeyEventData(int actionCode, int keyCode, int uniChar)
    {
        ActionCode = actionCode;
        KeyCode = keyCode;
        UniChar = uniChar;
    }
}
