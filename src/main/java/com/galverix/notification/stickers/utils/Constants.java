/*
 * Holds shared static tables: emoji name groups, effect ids mapped to animation class names, each
 * effect's on/off state, and donation product ids. The two effect maps use the same twelve ids;
 * CommonUtils.isEffectEnabled reads effectEnabled, so every id looked up there must be present.
 * The maps are public, mutable and filled once in static blocks when the class loads.
 */
package com.galverix.notification.stickers.utils;

import java.util.HashMap;

public class Constants {

    /**
     * Emoji names grouped by expression, one public array per group, from tongue and smile faces
     * down to thumbs-down.
     */
    public static final String[] tongueEmojiNames = { "stuck_out_tongue", "grimHEARacing",
        "stuck_out_tongue_closed_eyes", "smile", "smiley", "grin", "grinning", "joy", "sweat_smile",
        "laughing", "grimacing", "stuck_out_tongue_winking_eye" };
    public static final String[] heartEyesEmojiNames = { "heart_eyes", "kissing_heart"
    };
    public static final String[] heartEmojiNames = { "yellow_heart", "purple_heart", "blue_heart", "green_heart"
    };
    public static final String[] sadEmojiNames = { "pensive", "disappointed", "disappointed_relieved",
        "cry", "sob", "disappointed_relieved", "worried", "broken_heart"};
    public static final String[] surprisedEmojiNames = { "astonished", "frowning", "open_mouth"
    };
    public static final String[] angryEmojiNames = { "angry", "rage", "triumph", };
    public static final String[] thumbsUpEmojiNames = { "thumbsup",
            "ok_hand", "clap", "muscle" };
    public static final String[] thumbsDownEmojiNames = { "thumbsdown" };

	/*
	 * Effect Animation class names
	 * 
	*/
	
	public static HashMap<String, String> animationClassNames = new HashMap<String, String>();
	
	static {
		// Re-creates the map assigned at the declaration, then maps each effect id to a fully
		// qualified class name, the form CommonUtils.createInstance accepts; ten ids share
		// FBAnimation, while ROSE and FIREWORK use their own classes.
		animationClassNames = new HashMap<String, String>();

		animationClassNames.put("HAHA_POP", "com.galverix.notification.stickers.animation.FBAnimation");
		animationClassNames.put("ANGRY_POP", "com.galverix.notification.stickers.animation.FBAnimation");
		animationClassNames.put("LOVE_POP", "com.galverix.notification.stickers.animation.FBAnimation");
		animationClassNames.put("SAD_POP", "com.galverix.notification.stickers.animation.FBAnimation");
        animationClassNames.put("THUMBSDOWN_POP", "com.galverix.notification.stickers.animation.FBAnimation");
        animationClassNames.put("THUMBSUP_POP", "com.galverix.notification.stickers.animation.FBAnimation");
        animationClassNames.put("WOW_POP", "com.galverix.notification.stickers.animation.FBAnimation");

        animationClassNames.put("ROSE", "com.galverix.notification.stickers.animation.ConfettiAnimation");
        animationClassNames.put("FIREWORK", "com.galverix.notification.stickers.animation.LeonidsAnimation");

        animationClassNames.put("HEART", "com.galverix.notification.stickers.animation.FBAnimation");
        animationClassNames.put("CONGRATS", "com.galverix.notification.stickers.animation.FBAnimation");
        animationClassNames.put("STAR", "com.galverix.notification.stickers.animation.FBAnimation");
	}

	/*
	 * Effect Enable
	 * 
	*/
	
	public static HashMap<String, Boolean> effectEnabled = new HashMap<String, Boolean>();
	
	static {
		// Only ROSE and FIREWORK start enabled and the other ten effects are off; since the map is
		// public and mutable, these values can change at runtime.
		effectEnabled = new HashMap<String, Boolean>();
		effectEnabled.put("HAHA_POP", false);
		effectEnabled.put("ANGRY_POP", false);
		effectEnabled.put("LOVE_POP", false);
		effectEnabled.put("SAD_POP", false);
        effectEnabled.put("HEART", false);
        effectEnabled.put("STAR", false);
        effectEnabled.put("CONGRATS", false);
        effectEnabled.put("THUMBSDOWN_POP", false);
        effectEnabled.put("THUMBSUP_POP", false);
        effectEnabled.put("WOW_POP", false);
        effectEnabled.put("ROSE", true);
		effectEnabled.put("FIREWORK", true);
	}

    // donations
    public static final String[] donationProductIds = { "com.galverix.notify.stickers.donate.fifty_dolar",
            "com.galverix.notify.stickers.donate.twenty_dolar",
            "com.galverix.notify.stickers.donate.ten_dolar",
            "com.galverix.notify.stickers.donate.five_dolar"};

    /**
     * The same four donation ids in the same order, plus a fifth id appended at the end.
     */
    public static final String[] extendedDonationProductIds = { "com.galverix.notify.stickers.donate.fifty_dolar",
            "com.galverix.notify.stickers.donate.twenty_dolar",
            "com.galverix.notify.stickers.donate.ten_dolar",
            "com.galverix.notify.stickers.donate.five_dolar",
            "com.galverix.notify.stickers.donate.two_dolar"};


}
