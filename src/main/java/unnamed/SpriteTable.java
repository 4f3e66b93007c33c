package unnamed;

public final class SpriteTable {

    // sprite table
    public static final String [] spriteNames = { 
        "bar", "blue", "bomb",
        "bonus", "clock", "flame", "frame", "green",
        "lighting", "potion_blue", "potion_green", "potion_purple", "potion_red",
        "potion_yellow", "purple", "red", "yellow",
        "cursor", "diamond_2x", "diamond_3x", "diamond_4x", "diamond_8x", 
        "diamond_11x", "meteor", "hud_icon_pause", "icon_red", "icon_green", 
        "icon_blue", "icon_purple", "icon_yellow", "icon_clock", "normal_disappear_3",
        "normal_disappear_4", "normal_disappear_5", "normal_disappear_7",
        "explosion1", "explosion2", "explosion3","explosion4", "explosion5","explosion6",
        "el1", "el2", "el3", "el4", "el5", "el6", "c11", 
        "fleft1", "fleft2", "fleft3", "fleft4", "fleft5",
        "fup1", "fup2", "fup3", "fup4", "fup5",
        "meteor1", "meteor2", "meteor3", "meteor4", "meteor5", "meteor6", "meteor7", 
        "font_medium", "font_big", "font_small", "font_small_redone",
        "splash1", "splash2", "menubg", "gametitle", "banner", "gold_icon", "hud",
         "button_playagain", "button_practice", "button_add", "button_query", "button_cup",
        "back", "plus_icon", "background_high", "bar_high", "highscore_star_small", "highscore_star_middle",
        "highscore_star", "dividerline", "rope", "popup", "bg_best_score", "icon_bigheart", "icon_crossedout",
        "icon_mediumheart", "icon_goldbar", "icon_i", "icon_i_small", "arrow_down_1", "arrow_up_1", "icon_xpstar",
        "icon_lock", "icon_x", "icon_time_10_sell", "icon_time_5_sell", "star_icon", "star_icon_gray",
        "heart_icon", "heart_empty", "item_field", "vertical_dividerline", "scroll_arrow_left", "scroll_arrow_left_gray",
        "scroll_arrow_right", "scroll_arrow_right_gray", "level_0", "level_1", "level_2", "level_3",
        "tutorial_2_0", "tutorial_2_1", "tutorial_3_0", "tutorial_3_1", "tutorial_3_2", "tutorial_4_0",
        "tutorial_4_1", "tutorial_4_2", "icon_star_1", "icon_star_2", "icon_star_3"
	};

    /**
     * One entry per name in spriteNames, in the same order, so both arrays must grow and shrink
     * together. Entries in the 32 to 8192 range are single powers of two, so each can serve as a
     * group bit; -1 sets every bit.
     */
    public static final int[] spriteFlags = {
            32,      //  BAR
            32,      //  BLUE
            32,      //  BOMB
            32,      //  BONUS
            32,      //  CLOCK
            32,      //  FLAME
            32,      //  FRAME
            32,      //  GREEN
            32,      //  LIGHTING
            32,      //  POTION_BLUE
            32,      //  POTION_GREEN
            32,      //  POTION_PURPLE
            32,      //  POTION_RED
            32,      //  POTION_YELLOW
            32,      //  PURPLE
            32,      //  RED
            32,      //  YELLOW
            32,      //  CURSOR
            32,      //  DIAMOND_2X
            32,      //  DIAMOND_3X
            32,      //  DIAMOND_4X
            32,      //  DIAMOND_8X
            32,      //  DIAMOND_11X
            32,      //  METEOR
            32,      //  HUD_ICON_PAUSE
            32,      //  ICON_RED
            32,      //  ICON_GREEN
            32,      //  ICON_BLUE
            32,      //  ICON_PURPLE
            32,      //  ICON_YELLOW
            32,      //  ICON_CLOCK
            8192,    //  NORMAL_DISAPPEAR_3
            8192,    //  NORMAL_DISAPPEAR_4
            8192,    //  NORMAL_DISAPPEAR_5
            8192,    //  NORMAL_DISAPPEAR_7
            256,     //  EXPLOSION1
            256,     //  EXPLOSION2
            256,     //  EXPLOSION3
            256,     //  EXPLOSION4
            256,     //  EXPLOSION5
            256,     //  EXPLOSION6
            512,     //  EL1
            512,     //  EL2
            512,     //  EL3
            512,     //  EL4
            512,     //  EL5
            512,     //  EL6
            32,      //  C11
            1024,    //  FLEFT1
            1024,    //  FLEFT2
            1024,    //  FLEFT3
            1024,    //  FLEFT4
            1024,    //  FLEFT5
            2048,    //  FUP1
            2048,    //  FUP2
            2048,    //  FUP3
            2048,    //  FUP4
            2048,    //  FUP5
            4096,    //  METEOR1
            4096,    //  METEOR2
            4096,    //  METEOR3
            4096,    //  METEOR4
            4096,    //  METEOR5
            4096,    //  METEOR6
            4096,    //  METEOR7
            64,      //  FONT_MEDIUM
            64,      //  FONT_BIG
            64,      //  FONT_SMALL
            -1,      //  FONT_SMALL_REDONE
            2,       //  SPLASH1
            -1,      //  SPLASH2
            8,       //  MENUBG
            2,       //  GAMETITLE
            16,      //  BANNER
            16,      //  GOLD_ICON
            16,      //  HUD
            16,      //  BUTTON_PLAYAGAIN
            16,      //  BUTTON_PRACTICE
            -1,      //  BUTTON_ADD
            16,      //  BUTTON_QUERY
            16,      //  BUTTON_CUP
            16,      //  BACK
            16,      //  PLUS_ICON
            16,      //  BACKGROUND_HIGH
            16,      //  BAR_HIGH
            128,     //  HIGHSCORE_STAR_SMALL
            128,     //  HIGHSCORE_STAR_MIDDLE
            16,      //  HIGHSCORE_STAR
            16,      //  DIVIDERLINE
            4,       //  ROPE
            4,       //  POPUP
            16,      //  BG_BEST_SCORE
            16,      //  ICON_BIGHEART
            16,      //  ICON_CROSSEDOUT
            16,      //  ICON_MEDIUMHEART
            16,      //  ICON_GOLDBAR
            16,      //  ICON_I
            1,       //  ICON_I_SMALL
            1,       //  ARROW_DOWN_1
            1,       //  ARROW_UP_1
            16,      //  ICON_XPSTAR
            16,      //  ICON_LOCK
            16,      //  ICON_X
            16,      //  ICON_TIME_10_SELL
            16,      //  ICON_TIME_5_SELL
            16,      //  STAR_ICON
            16,      //  STAR_ICON_GRAY
            16,      //  HEART_ICON
            16,      //  HEART_EMPTY
            16,      //  ITEM_FIELD
            16,      //  VERTICAL_DIVIDERLINE
            16,      //  SCROLL_ARROW_LEFT
            16,      //  SCROLL_ARROW_LEFT_GRAY
            16,      //  SCROLL_ARROW_RIGHT
            16,      //  SCROLL_ARROW_RIGHT_GRAY
            16,      //  LEVEL_0
            16,      //  LEVEL_1
            16,      //  LEVEL_2
            16,      //  LEVEL_3
            1,       //  TUTORIAL_2_0
            1,       //  TUTORIAL_2_1
            1,       //  TUTORIAL_3_0
            1,       //  TUTORIAL_3_1
            1,       //  TUTORIAL_3_2
            1,       //  TUTORIAL_4_0
            1,       //  TUTORIAL_4_1
            1,       //  TUTORIAL_4_2
            16,      //  ICON_STAR_1
            16,      //  ICON_STAR_2
            16       //  ICON_STAR_3
    };
}
