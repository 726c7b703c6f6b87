package com.evrovan.upd.x1.fragment;

/**
 * Click listener of the StoryFragment grid with a header. The grid hands on positions counted
 * after the header, so a cell opens its album as in the plain grid.
 */
public class StoryHeaderClickListener extends StoryItemClickListener {

    public StoryHeaderClickListener(StoryFragment fragment) {
        super(fragment);
    }
}
