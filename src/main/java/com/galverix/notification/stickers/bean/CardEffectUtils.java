/*
 * Creates, persists, deletes and loads effect cards, keeping the loaded cards in the shared static
 * effects list. Each card's fields are written as ten settings under a module named by its id.
 * loadEffects rebuilds CardEffect objects by reading every module back, skipping SYSTEM_PREF,
 * which holds app-wide flags. On a first run with no cards, it seeds eight default effects whose
 * tags combine keyword text with emoji from the Constants lists, then reloads.
 */
package com.galverix.notification.stickers.bean;

import android.content.Context;
import android.graphics.Color;

import com.galverix.notification.stickers.provider.ProviderUtils;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.Constants;
import com.galverix.notification.stickers.utils.LogUtils;
import com.vdurmont.emoji.Emoji;
import com.vdurmont.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CardEffectUtils {

    /**
     * Replaced by each loadEffects call and trimmed by deleteEffect. The create methods persist a
     * card but do not add it here, so the list matches storage only after the next load.
     */
    public static ArrayList<CardEffect> effects = new ArrayList<>();

    public static CardEffect createTemplateEffect(Context context) {
        // create default effect
        CardEffect effect = new CardEffect();
        // The id is the current time in milliseconds followed directly by a random UUID string, so
        // two cards made in the same millisecond still get different ids.
        effect.setId(Long.toString(System.currentTimeMillis()) + UUID.randomUUID().toString());
        effect.setName("Template...");
        effect.setColor(Color.RED);
        effect.setQuantity(5);
        effect.setSpeed(50);
        effect.setStyle("HAHA_POP");
        effect.setTags("");
        effect.setState(true);
        effect.setDuration(3);
        effect.setSize(1);

        // save to settings
        SharedPrefWrapper.putString(context, effect.getId(), "CARD_ID", effect.getId());
        SharedPrefWrapper.putString(context, effect.getId(), "CARD_NAME", effect.getName());
        // loadEffects later parses the color back with Integer.parseInt, so the value must
        // round-trip as a signed int; Color.RED, for example, is negative.
        SharedPrefWrapper.putInt(context, effect.getId(), "EFFECT_COLOR", effect.getColor());
        SharedPrefWrapper.putInt(context, effect.getId(), "KEY_DURATION", effect.getDuration());
        SharedPrefWrapper.putInt(context, effect.getId(), "KEY_SIZE", effect.getSize());
        SharedPrefWrapper.putInt(context, effect.getId(), "EFFECT_QUANTITY", effect.getQuantity());
        SharedPrefWrapper.putInt(context, effect.getId(), "EFFECT_SPEED", effect.getSpeed());
        SharedPrefWrapper.putString(context, effect.getId(), "EFFECT_STYLE", effect.getStyle());
        SharedPrefWrapper.putString(context, effect.getId(), "TAGS", effect.getTags());
        SharedPrefWrapper.putBoolean(context, effect.getId(), "CARD_STATE", effect.isState());

        return effect;
    }

    /**
     * Works like createTemplateEffect but takes style, name, quantity, speed, duration and tags
     * from the caller. Color is always red, size is 1 and state is on.
     */
    public static CardEffect createEffect(Context context, String effectStyle, String name, int quantity, int speed, int duration, String tags) {
        // create effect
        CardEffect effect = new CardEffect();
        effect.setId(Long.toString(System.currentTimeMillis()) + UUID.randomUUID().toString());
        effect.setName(name);
        effect.setColor(Color.RED);
        effect.setQuantity(quantity);
        effect.setSpeed(speed);
        effect.setStyle(effectStyle);
        effect.setTags(tags);
        effect.setState(true);
        effect.setDuration(duration);
        effect.setSize(1);

        // save to settings
        SharedPrefWrapper.putString(context, effect.getId(), "CARD_ID", effect.getId());
        SharedPrefWrapper.putString(context, effect.getId(), "CARD_NAME", effect.getName());
        SharedPrefWrapper.putInt(context, effect.getId(), "EFFECT_COLOR", effect.getColor());
        SharedPrefWrapper.putInt(context, effect.getId(), "KEY_DURATION", effect.getDuration());
        SharedPrefWrapper.putInt(context, effect.getId(), "KEY_SIZE", effect.getSize());
        SharedPrefWrapper.putInt(context, effect.getId(), "EFFECT_QUANTITY", effect.getQuantity());
        SharedPrefWrapper.putInt(context, effect.getId(), "EFFECT_SPEED", effect.getSpeed());
        SharedPrefWrapper.putString(context, effect.getId(), "EFFECT_STYLE", effect.getStyle());
        SharedPrefWrapper.putString(context, effect.getId(), "TAGS", effect.getTags());
        SharedPrefWrapper.putBoolean(context, effect.getId(), "CARD_STATE", effect.isState());

        return effect;
    }

    /**
     * For each filter tag that EmojiManager recognises, appends "; " and that emoji's unicode;
     * unknown tags are skipped. Any exception returns what has been built so far, and a null
     * filterTags returns tags unchanged.
     */
    private static String buildTags (String tags, String[] filterTags) {
        String resultTag = tags;
        try  {
            for (int i = 0; i < filterTags.length; i++) {
                String selectTag = filterTags[i];
                Emoji emoj = EmojiManager.getForAlias(selectTag);
                if (emoj != null) {
                    LogUtils.logDebug("add tag: " + emoj.getDescription());
                    resultTag = resultTag + "; " + emoj.getUnicode();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            LogUtils.logError(ex.getMessage());
        }

        return resultTag;
    }

    /**
     * Removes the same ten settings the create methods write, then drops only the first in-memory
     * card with a matching id.
     */
    public static void deleteEffect(Context context, CardEffect effect) {
        // delete effect
        SharedPrefWrapper.removeSetting(context, effect.getId(), "CARD_ID");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "CARD_NAME");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "EFFECT_COLOR");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "EFFECT_QUANTITY");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "EFFECT_SPEED");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "EFFECT_STYLE");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "TAGS");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "CARD_STATE");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "KEY_DURATION");
        SharedPrefWrapper.removeSetting(context, effect.getId(), "KEY_SIZE");

        // delete from memory
        for (int i = 0; i < effects.size(); i++) {
            // Matching is by id, so a different CardEffect object for the same card is also
            // removed.
            if (effects.get(i).getId().equals(effect.getId())) {
                effects.remove(i);
                break;
            }
        }
    }

    public static ArrayList<CardEffect> loadEffects (Context context) {
        // Starts from an empty list on every call, so cards removed from storage also disappear
        // from memory.
        effects = new ArrayList<>();

        int count = 0;

        // Cards come out in the map's iteration order, which for a LinkedHashMap is its insertion
        // order.
        LinkedHashMap<String, HashMap<String, String>> settingModules = ProviderUtils.getAllModuleSettings(context);
        if (settingModules != null) {
            Iterator<Map.Entry<String, HashMap<String, String>>> settingIterator = settingModules.entrySet().iterator();
            Map.Entry<String, HashMap<String, String>> entry;
            while (settingIterator.hasNext()) {
                entry = settingIterator.next();
                String moduleName = entry.getKey();
                if (moduleName.equals("SYSTEM_PREF"))
                    continue;

                // count includes only card modules, so any existing card prevents the default
                // seeding below.
                count++;
                HashMap<String, String> siteSettings = entry.getValue();
                CardEffect effect = new CardEffect();

                effect.setId(moduleName);
                effect.setTags(siteSettings.get("TAGS"));
                effect.setStyle(siteSettings.get("EFFECT_STYLE"));

                // A missing or non-numeric value makes parseInt throw; parseInt(null) throws
                // NumberFormatException too. Each field then falls back to the default the create
                // methods use: speed 50, quantity 5, duration 3, size 1 and red.
                try {
                    effect.setSpeed(Integer.parseInt(siteSettings.get("EFFECT_SPEED")));
                } catch (Exception ex) {
                    effect.setSpeed(50);
                }
                try {
                    effect.setQuantity(Integer.parseInt(siteSettings.get("EFFECT_QUANTITY")));
                } catch (Exception ex) {
                    effect.setQuantity(5);
                }

                effect.setName(siteSettings.get("CARD_NAME"));
                try {
                    effect.setDuration(Integer.parseInt(siteSettings.get("KEY_DURATION")));
                } catch (Exception ex) {
                    effect.setDuration(3);
                }

                try {
                    effect.setSize(Integer.parseInt(siteSettings.get("KEY_SIZE")));
                } catch (Exception ex) {
                    effect.setSize(1);
                }

                try {
                    effect.setColor(Integer.parseInt(siteSettings.get("EFFECT_COLOR")));
                } catch (Exception ex) {
                    effect.setColor(Color.RED);
                }


                // A missing CARD_STATE means on. Only the exact string "false" turns a card off,
                // so "False" or "0" still count as on.
                boolean state = siteSettings.get("CARD_STATE") == null ? true : !siteSettings.get("CARD_STATE").equals("false");
                effect.setState(state);

                effects.add(effect);
            }
        }

        //init default effect
        if (count == 0 && SharedPrefWrapper.getBoolean(context, "SYSTEM_PREF", "RUN_FIRST_TIME", true)) {
            // Seeding runs only when no card modules exist and RUN_FIRST_TIME, read with default
            // true, is still set, so once the user deletes every card the cleared flag keeps the
            // defaults from returning. For example, this card's tags are the keyword text followed
            // by "; " and the emoji for each recognised name in the list.
            createEffect(context, "HAHA_POP", "haha emotions", 5, 50, 3, buildTags("haha; hehe; funny; kaka; lol; laugh; :)); :D; :v", Constants.tongueEmojiNames));
            createEffect(context, "HEART", "heart emotions", 5, 50, 3, buildTags("heart", Constants.heartEmojiNames));
            createEffect(context, "LOVE_POP", "love emotions", 5, 50, 3, buildTags("love; sweet", Constants.heartEyesEmojiNames));
            createEffect(context, "THUMBSUP_POP", "thumbsup emotions", 5, 50, 3, buildTags("like; good; ok; done; fine", Constants.thumbsUpEmojiNames));
            createEffect(context, "WOW_POP", "wow emotions", 5, 50, 3, buildTags("wow", Constants.surprisedEmojiNames));
            createEffect(context, "ANGRY_POP", "angry emotions", 5, 50, 3, buildTags("angry; worried", Constants.angryEmojiNames));
            createEffect(context, "SAD_POP", "sad emotions", 5, 50, 3, buildTags("sad; huhu; :(; :((", Constants.sadEmojiNames));
            createEffect(context, "THUMBSDOWN_POP", "thumbsdown emotions", 5, 50, 3, buildTags("thumbsdown", Constants.thumbsDownEmojiNames));
            // The flag is cleared before the recursive load, so that call sees the new cards and
            // the cleared flag and does not seed again.
            SharedPrefWrapper.putBoolean(context, "SYSTEM_PREF", "RUN_FIRST_TIME", false);
            effects = loadEffects(context);
        }

        return effects;
    }
}
