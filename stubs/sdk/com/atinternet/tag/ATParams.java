// Stand-in for the AT Internet (Xiti) v1 tagging SDK's ATParams: xt_sendTag sends nothing.
package com.atinternet.tag;

public class ATParams {

    public enum clicType {
        action
    }

    public void xt_click(String level2, String name, clicType type) {
    }

    public void setPage(String page) {
    }

    public void setLevel2(String level2) {
    }

    public void setSearchEngineKeywords(String keywords, String number) {
    }

    public void xt_sendTag() {
    }
}
