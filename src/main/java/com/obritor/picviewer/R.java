package com.obritor.picviewer;

public final class R {

    public static final class drawable {
        public static final int iconpic = 2130837901;
        public static final int img1 = 2130837904;
        public static final int img2 = 2130837905;
        public static final int img3 = 2130837906;
        public static final int img4 = 2130837907;
        public static final int img5 = 2130837908;
        public static final int photo_default = 2130838050;
    }

    public static final class id {
        public static final int picframe = 2131362126;
    }

    public static final class layout {
        public static final int main = 2130903148;
    }

    public static final class string {
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
    }
}
