package com.FenbeNix.CoreLibs;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int translucent_background=0x7f060000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bookmark=0x7f020001;
        public static final int btn_check_buttonless_on=0x7f020002;
        public static final int btn_radio_off=0x7f020003;
        public static final int btn_radio_on=0x7f020004;
        public static final int ic_dialog_menu_generic=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int mainbg=0x7f020007;
        public static final int phonebg=0x7f020008;
        public static final int pressedbg=0x7f020009;
        public static final int sym_keyboard_feedback_delete=0x7f02000a;
    }
    public static final class id {
        public static final int action=0x7f08000c;
        public static final int action_ok=0x7f08000d;
        public static final int actionrow=0x7f08000b;
        public static final int appicon=0x7f080000;
        public static final int appname=0x7f080001;
        public static final int btdel=0x7f080017;
        public static final int btok=0x7f080018;
        public static final int command=0x7f080048;
        public static final int command_ok=0x7f080007;
        public static final int commandlist=0x7f080014;
        public static final int commandtxt=0x7f080006;
        public static final int contactname=0x7f080004;
        public static final int contactnumber=0x7f080005;
        public static final int define=0x7f080009;
        public static final int define_ok=0x7f08000a;
        public static final int definecommands=0x7f080015;
        public static final int definerow=0x7f080008;
        public static final int delete=0x7f080049;
        public static final int editcancel=0x7f08000f;
        public static final int keydown=0x7f080045;
        public static final int list=0x7f080003;
        public static final int m_aa=0x7f080020;
        public static final int m_ae=0x7f080019;
        public static final int m_ah=0x7f08001b;
        public static final int m_ao=0x7f080022;
        public static final int m_aw=0x7f080028;
        public static final int m_ax=0x7f08001d;
        public static final int m_ay=0x7f080026;
        public static final int m_b=0x7f080037;
        public static final int m_ch=0x7f080036;
        public static final int m_d=0x7f080038;
        public static final int m_dh=0x7f080043;
        public static final int m_ea=0x7f08002b;
        public static final int m_eh=0x7f08001a;
        public static final int m_er=0x7f080021;
        public static final int m_ey=0x7f080025;
        public static final int m_f=0x7f080032;
        public static final int m_g=0x7f080039;
        public static final int m_hh=0x7f08003a;
        public static final int m_ia=0x7f08002a;
        public static final int m_ih=0x7f08001e;
        public static final int m_iy=0x7f080023;
        public static final int m_jh=0x7f08002e;
        public static final int m_k=0x7f080031;
        public static final int m_l=0x7f08003b;
        public static final int m_m=0x7f08003c;
        public static final int m_n=0x7f08003d;
        public static final int m_ng=0x7f08003e;
        public static final int m_oh=0x7f08001c;
        public static final int m_ow=0x7f080029;
        public static final int m_oy=0x7f080027;
        public static final int m_p=0x7f08002f;
        public static final int m_r=0x7f08003f;
        public static final int m_s=0x7f080034;
        public static final int m_sh=0x7f080035;
        public static final int m_t=0x7f080030;
        public static final int m_th=0x7f080033;
        public static final int m_ua=0x7f08002c;
        public static final int m_uh=0x7f08001f;
        public static final int m_uw=0x7f080024;
        public static final int m_v=0x7f080040;
        public static final int m_w=0x7f080041;
        public static final int m_y=0x7f080042;
        public static final int m_z=0x7f080044;
        public static final int m_zh=0x7f08002d;
        public static final int main=0x7f080010;
        public static final int phonemes=0x7f080016;
        public static final int progressbar=0x7f080013;
        public static final int recordprogress=0x7f080047;
        public static final int recordstatus=0x7f080046;
        public static final int save=0x7f08000e;
        public static final int selected=0x7f080002;
        public static final int status=0x7f080012;
        public static final int title=0x7f080011;
    }
    public static final class layout {
        public static final int applist=0x7f030000;
        public static final int commands=0x7f030001;
        public static final int contactlist=0x7f030002;
        public static final int edit=0x7f030003;
        public static final int main=0x7f030004;
        public static final int phoneticpad=0x7f030005;
        public static final int record=0x7f030006;
        public static final int row=0x7f030007;
    }
    public static final class raw {
        public static final int commands=0x7f040000;
        public static final int engmodel=0x7f040001;
    }
    public static final class string {
        public static final int action=0x7f05001a;
        public static final int action_hint=0x7f05001b;
        public static final int addcommand=0x7f050014;
        public static final int app_name=0x7f050001;
        public static final int appnotfound=0x7f050010;
        public static final int browse=0x7f050025;
        public static final int browseawebsite=0x7f050024;
        public static final int byphonetic=0x7f05001d;
        public static final int byvoice=0x7f05001e;
        public static final int call=0x7f050023;
        public static final int callafriend=0x7f050022;
        public static final int cancel=0x7f05000d;
        public static final int command_hint=0x7f050017;
        public static final int command_text=0x7f050016;
        public static final int define=0x7f050018;
        public static final int define_hint=0x7f050019;
        public static final int definecommand=0x7f05001c;
        public static final int delete_hint=0x7f05002b;
        public static final int deletecommand=0x7f05002a;
        public static final int edit_command=0x7f050015;
        public static final int error=0x7f05000e;
        public static final int guest=0x7f050008;
        public static final int hello=0x7f050000;
        public static final int loading=0x7f05002c;
        public static final int no=0x7f05000b;
        public static final int nobookmark=0x7f050029;
        public static final int nocommand=0x7f050002;
        public static final int nocontact=0x7f050026;
        public static final int novoice=0x7f050007;
        public static final int ok=0x7f05000c;
        public static final int pleasespeak=0x7f050003;
        public static final int rate=0x7f050013;
        public static final int recognizing=0x7f050005;
        public static final int recorderror=0x7f05000f;
        public static final int recording=0x7f050004;
        public static final int selectapp=0x7f050020;
        public static final int selectbookmark=0x7f050028;
        public static final int selectcontact=0x7f050027;
        public static final int startanapp=0x7f05001f;
        public static final int startapp=0x7f050021;
        public static final int tryagain=0x7f050009;
        public static final int upgrade=0x7f050011;
        public static final int upgrade_hint=0x7f050012;
        public static final int voicein=0x7f050006;
        public static final int yes=0x7f05000a;
    }
    public static final class style {
        public static final int translucent=0x7f070000;
    }
}
