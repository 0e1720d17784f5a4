package com.example.ivbaranov.ma;

public final class R {
    public static final class attr {
        public static final int mli_shape_color = 2130772189;
        public static final int mli_shape_type = 2130772190;
        public static final int mli_letter = 2130772191;
        public static final int mli_letter_color = 2130772192;
        public static final int mli_letter_size = 2130772193;
        public static final int mli_letters_number = 2130772194;
        public static final int mli_initials = 2130772195;
        public static final int mli_initials_number = 2130772196;
        public static final int mli_round_rect_rx = 2130772197;
        public static final int mli_round_rect_ry = 2130772198;
    }
    public static final class id {
        public static final int circle = 2131558453;
        public static final int rect = 2131558454;
        public static final int round_rect = 2131558455;
        public static final int triangle = 2131558456;
    }
    public static final class styleable {
        public static final int[] MaterialLetterIcon = { 2130772189, 2130772190, 2130772191, 2130772192, 2130772193, 2130772194, 2130772195, 2130772196, 2130772197, 2130772198 };
        public static final int MaterialLetterIcon_mli_shape_color = 0;
        public static final int MaterialLetterIcon_mli_shape_type = 1;
        public static final int MaterialLetterIcon_mli_letter = 2;
        public static final int MaterialLetterIcon_mli_letter_color = 3;
        public static final int MaterialLetterIcon_mli_letter_size = 4;
        public static final int MaterialLetterIcon_mli_letters_number = 5;
        public static final int MaterialLetterIcon_mli_initials = 6;
        public static final int MaterialLetterIcon_mli_initials_number = 7;
        public static final int MaterialLetterIcon_mli_round_rect_rx = 8;
        public static final int MaterialLetterIcon_mli_round_rect_ry = 9;
    }
}
