/*
 * Contract through which an EmojiFragment is passed to the implementing object.
 */
package com.quararen.yum.laigao.fragment;

import com.quararen.yum.laigao.emoji.EmojiFragment;

public interface EmojiFragmentControl {
	
	public void setEmojiFragment(EmojiFragment emojiFragment);
}
