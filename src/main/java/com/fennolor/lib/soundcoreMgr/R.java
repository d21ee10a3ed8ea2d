package com.fennolor.lib.soundcoreMgr;

public final class R {

    public static final class array {
        public static final int acoustic = 2131427330;
        public static final int alien_brute = 2131427360;
        public static final int alien_infiltrator = 2131427361;
        public static final int classical = 2131427331;
        public static final int country = 2131427332;
        public static final int dance = 2131427333;
        public static final int deep_voice = 2131427367;
        public static final int demon = 2131427369;
        public static final int dwarf = 2131427359;
        public static final int elderly = 2131427356;
        public static final int elf = 2131427358;
        public static final int emo = 2131427364;
        public static final int female_to_male = 2131427353;
        public static final int flat = 2131427329;
        public static final int from_up_north = 2131427366;
        public static final int graphic_eq_names = 2131427328;
        public static final int jazz = 2131427334;
        public static final int male_to_female = 2131427354;
        public static final int marine = 2131427363;
        public static final int mic_eq_names = 2131427339;
        public static final int miceq_flat = 2131427340;
        public static final int miceq_preset_01 = 2131427341;
        public static final int miceq_preset_02 = 2131427342;
        public static final int miceq_preset_03 = 2131427343;
        public static final int miceq_preset_04 = 2131427344;
        public static final int miceq_preset_05 = 2131427345;
        public static final int miceq_preset_06 = 2131427346;
        public static final int miceq_preset_07 = 2131427347;
        public static final int miceq_preset_08 = 2131427348;
        public static final int miceq_preset_09 = 2131427349;
        public static final int miceq_preset_10 = 2131427350;
        public static final int munchkin = 2131427368;
        public static final int neutral = 2131427352;
        public static final int new_age = 2131427335;
        public static final int orc = 2131427357;
        public static final int pop = 2131427336;
        public static final int robot = 2131427362;
        public static final int rock = 2131427337;
        public static final int scrappy_kid = 2131427355;
        public static final int unstable = 2131427365;
        public static final int vocal = 2131427338;
        public static final int voice_fx_names = 2131427351;
    }

    public static final class string {
        public static final int msg_connect_fail = 2130968580;
        public static final int msg_disconnect_fail = 2130968581;
        public static final int msg_pairing_fail = 2130968582;
        public static final int msg_unpairing_fail = 2130968583;
    }
}
