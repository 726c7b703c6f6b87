/*
 * Holds a result value, a flag, a text and a list of frame strings, where each frame entry is read
 * as comma-separated integers such as "x,y". getX and getY pull one coordinate from the stored
 * frame list by position. getBX and getBY instead scan a list passed in and return its largest x
 * or y. Only the setters change state.
 */
package com.evrovan.upd.x1.bean.oral.oral;

import java.io.Serializable;
import java.util.List;

public class OralCalResultBean implements Serializable {
    public double result;
    public int flag;
    public String content;
    public List<String> frame;

    public double getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getFrame() {
        return frame;
    }

    public void setFrame(List<String> frame) {
        this.frame = frame;
    }

    /**
     * Returns 0 when frame is null or has no entry at index; otherwise it parses the text before
     * the first comma, so "12,34" gives 12. A non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getX(int index) {
        int x = 0;
        if (frame != null && frame.size() > index) {
        } else {
            return x;
        }
        String tmp = frame.get(index);
        String[] tl = tmp.split(",");
        if (tl != null) {
            x = Integer.parseInt(tl[0]);
        }
        return x;
    }

    /**
     * Works like getX but takes the part after the first comma, so "12,34" gives 34, while an
     * entry with no comma, such as "12", gives 0.
     */
    public int getY(int index) {
        if (frame != null && frame.size() > index) {
        } else {
            return 0;
        }
        String tmp = frame.get(index);
        String[] tl = tmp.split(",");
        if (tl != null && tl.length > 1) {
            return Integer.parseInt(tl[1]);
        }
        return 0;
    }

    /**
     * Reads the list argument, not the frame field. The maximum starts at 0, so an empty list, or
     * one holding only negative y values, returns 0; for "1,5" and "3,2" it returns 5.
     */
    public int getBY(List<String> frame) {
        int y = 0;
        for (String tmp : frame) {
            String[] tl = tmp.split(",");
            if (tl != null && tl.length > 1) {
                int temp = Integer.parseInt(tl[1]);
                if (temp > y)
                    y = temp;
            }
        }
        return y;
    }

    /**
     * Mirrors getBY on the first part, so for "1,5" and "3,2" it returns 3; it also starts from 0.
     */
    public int getBX(List<String> frame) {
        int x = 0;
        for (String tmp : frame) {
            String[] tl = tmp.split(",");
            if (tl != null && tl.length > 0) {
                int temp = Integer.parseInt(tl[0]);
                if (temp > x)
                    x = temp;
            }
        }
        return x;
    }
}
