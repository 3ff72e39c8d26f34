/*
 * Collects site ids, level-2 section ids and names, and chapter, sub-chapter and click labels for
 * analytics tagging, plus static helpers that send tags through the ATParams class. buildPagePath
 * joins a level-2 name with optional chapter and sub-chapter parts, using "::" between them. Each
 * send helper builds its own ATParams, sets the fields for one kind of tag (click, page view or
 * search keywords), calls xt_sendTag, then may log what it sent. The only mutable state is the
 * DEBUG_MODE flag, which controls part of that logging.
 */
package com.gartatia.android;

import android.text.TextUtils;
import android.util.Log;

import com.atinternet.tag.ATParams;

public class XitiConfig {
	private static final String TAG = XitiConfig.class.getSimpleName();
    /**
     * Only xitiClick and xitiNavigation read this flag to decide whether to log; xitiSearchEngine
     * logs whatever its value.
     */
    private static boolean DEBUG_MODE = false;

    public static final String SMART_SITEID = "YOUR_SMART_SITE_ID";
    public static final String TAB_SITEID = "YOUR_TAB_SITE_ID";

    // Subdomain
	public static final String SUBDOMAINID ="logc26";
	
	// Level2
    public static final String LEVEL2_NEWS = "News";
    public static final String LEVEL2_PAYWALL = "Paywall";

    // LEVEL2 - ACCUEIL
    public static final String ID_LEVEL2_HOME = "1";
    public static final String LEVEL2_HOME = "home";
    public static final String  LEVEL2_BIBLIOTHEQUE = "bibliotheque";
    public static  final String LEVEL2_MOTEUR_RECHERCHE = "moteur_recherche";

    // LEVEL2 - CRM
    public static final String ID_LEVEL2_CRM = "36";
    public static final String LEVEL2_LPL = "les_plus_lus";
    public static final String LEVEL2_LPP = "les_plus_partages";
    public static final String LEVEL2_ART_LPL = "articles_les_plus_lus";
    public static final String LEVEL2_ART_LPP = "articles_les_plus_partages";
    public static final String LEVEL2_VIDEO_UNE = "videos_a_la_une";


    // LEVEL2 - Menu
    public static final String ID_LEVEL2_BIBLIOTHEQUE = "19";
    public static final String ID_LEVEL2_LPL = "18";
    public static final String ID_LEVEL2_LPP = "17";
    public static final String ID_LEVEL2_VIDEO_UNE = "20";
    public static final String ID_LEVEL2_MOTEUR_RECHERCHE = "21";
    
    // CHAPITRE 1
    public static final String CHAP_ARTICLES = "articles";
	public static final String CHAP_VIDEOS = "videos";
	public static final String CHAP_A_LIRE = "a_lire_aussi";
    public static final String CHAP_CATALOGUE = "Catalogue";
    public static final String CHAP_INSCRIPTION = "Inscription";
    public static final String CHAP_NEWS_ABO = "News_Abo";
    public static final String CHAP_RAPPEL = "Rappel";
    public static final String CHAP_INDEX = "index";
    public static final String CHAP_ACCUEIL = "accueil";
    public static final String CHAP_POPIN1 = "Popin_1";
    public static final String CHAP_POPIN2 = "Popin_2";

    // CHAPITRE SECONDAIRE
    public static final String SCHAP_VISITE1 = "Visite_1";
    public static final String SCHAP_VISITE2 = "Visite_2";
    public static final String SCHAP_VISITE3 = "Visite_3";
    public static final String SCHAP_MODE_GRID = "Mode_Grid";
    public static final String SCHAP_ABO = "Abonnez_vous";
    public static final String SCHAP_DERNIER_JOUR = "Dernier_jour";
    public static final String SCHAP_EXPIRE = "Expire";


    // CLICS
    public static final String CLICK_ABONNEZ_VOUS1 = "Abonnez_vous_visite1";
    public static final String CLICK_ABONNEZ_VOUS2 = "Abonnez_vous_visite2";
    public static final String CLICK_ABONNEZ_VOUS3 = "Abonnez_vous_visite3";
    public static final String CLICK_ACHETER_JOURNAL_HOME =  "acheter_journal_home";

    public static final String CLICK_ABO_HOME = "Je_mabonne_Home_Abo";
    public static final String CLICK_INSCRIPTION_HOME = "Je_minscris_Home_Abo";
    public static final String CLICK_ABO_GRID = "Je_mabonne_Mode_Grid";
    public static final String CLICK_INSCRIPTION_GRID = "Je_minscris_Mode_Grid";
    public static final String CLICK_ABO_FOCUS = "Je_mabonne_Mode_Focus";
    public static final String CLICK_CONTINUER_FOCUS= "Continuer_Mode_Focus";
    public static final String CLICK_TRI_TITRE = "trier_par_titre";

    /**
     * Several click labels share their exact text with LEVEL2 names, for example this one and
     * LEVEL2_LPL, so a sent string alone does not show which constant produced it.
     */
    public static final String CLICK_LES_PLUS_LUS = "les_plus_lus";
    public static final String CLICK_LES_PLUS_PARTAGES ="les_plus_partages";
    public static final String CLICK_VIDEO_UNE = "videos_a_la_une";
    public static final String CLICK_JOURNAL_MENU =   "le_journal_menu";
    public static final String CLICK_BIBLIOTHEQUE = "bibliotheque_menu";
    public static final String CLICK_LE360_MENU = "les_echos_360_menu";
    public static final String CLICK_LELIVE_MENU =  "les_echos_live_menu";
    public static final String CLICK_BOURSE = "bourse_investir";
    public static final String CLICK_IDENTIFICATION = "identification";
    public static final String CLICK_REGLAGES = "reglages";
    public static final String CLICK_SIGNIN_MENU =  "inscrivez_vous_menu";
    public static final String CLICK_ABO_MENU = "abonnez_vous_menu";
    public static final String CLICK_LE_CATALOGUE = "le_catalogue_menu";
    
    public static final String CLICK_LELIVE_TELECHARGER ="les_echos_live_telecharger";
    public static final String CLICK_LELIVE_OUVRIR =  "les_echos_live_ouvrir";
    public static final String CLICK_LEBOURSE_MENU =  "les_echos_bourse";

    public static final String CLICK_MENU = "menu";

    // Catalogue
    public static final String CLICK_ACHETER = "acheter";
    public static final String CLICK_TELECHARGER = "telecharger";
    public static final String CLICK_LIRE = "lire";

    // Popin
    public static final String CLICK_CONTINUER_POPIN2 = "Continuer_popin2";
    public static final String CLICK_JEN_PROFITE_EXP = "Jen_Profite_Expire";
    public static final String CLICK_JEN_PROFITE_DJ = "Jen_Profite_Dernier_jour";
    public static final String CLICK_JEN_PROFITE_ABO = "Jen_Profite_Abonnez_vous";
    public static final String CLICK_JEN_PROFITE_POPIN1 = "J_en_profite_popin1";

    //Popin2
    public static final String CLICK_DEJA_ABO1 =  "Deja_abonne_visite1";
    public static final String CLICK_DEJA_ABO2 = "Deja_abonne_visite2";
    public static final String CLICK_DEJA_ABO3 = "Deja_abonne_visite3";
    public static final String CLICK_DEJA_ABO_DJ = "Deja_abonne_Dernier_jour";
    public static final String CLICK_DEJA_ABO_EXP =  "Deja_abonne_Expire";
    public static final String CLICK_DEJA_ABO_ABO =  "Deja_abonne_Abonnez_vous";
    public static final String CLICK_DEJA_ABO_POPIN1 = "Deja_abonne_popin1";

    //Popin3
    public static final String CLICK_ABO_POPIN1 = "Abonnez_vous_popin1";


    /**
     * level2 is always appended, so a null level2 yields the text null. Each later part is added
     * with a :: separator only when it is non-empty, and skipping chapter does not skip
     * sub_chapter. Example: (home, null, Visite_1) gives home::Visite_1, and (home, accueil,
     * Visite_1) gives home::accueil::Visite_1.
     */
    public static String buildPagePath(String level2, String chapter, String sub_chapter) {
        StringBuilder sb = new StringBuilder();

        sb.append(level2);

        if(!TextUtils.isEmpty(chapter)) {
            sb.append("::").append(chapter);
        }

        if(!TextUtils.isEmpty(sub_chapter)) {
            sb.append("::").append(sub_chapter);
        }

        return sb.toString();
    }

	/**
	 * A new ATParams per call keeps values from one tag out of the next. xt_click has to set the
	 * click before xt_sendTag sends it.
	 */
	public static void xitiClick  (String idLevel2, String clickName, ATParams.clicType clickType){  
		ATParams atp =  new ATParams();
		atp.xt_click(idLevel2, clickName, clickType);
		atp.xt_sendTag();
		// clickType.toString() runs only when DEBUG_MODE is true, and only after the tag has been
		// sent.
		if (DEBUG_MODE) Log.i(TAG, "xt_click(" + idLevel2 + ", " + clickName  + ", " + clickType.toString() +");") ;
	}
	
	/**
	 * Page and level2 are both set on a fresh ATParams before the single send, and page can be a
	 * string built by buildPagePath.
	 */
	public static void xitiNavigation (String page, String level2) { 
		ATParams atp = new ATParams();
		atp.setPage(page);
		atp.setLevel2(level2);
		atp.xt_sendTag();
		if (DEBUG_MODE) Log.i(TAG, "xt_sendTag : page " + page + ", level2 " + level2 ) ;
	}


	/**
	 * number is passed through as a string, unchanged and never parsed.
	 */
	public static void xitiSearchEngine(String keyword, String number) {
		ATParams atp = new ATParams();
		atp.setSearchEngineKeywords(keyword,number);
		atp.xt_sendTag();
		// This logs on every call, unlike the other two helpers, which log only in DEBUG_MODE.
		Log.i(TAG, "SearchEngineKeywords : keyword " + keyword + ", number " + number) ;
	}
}
