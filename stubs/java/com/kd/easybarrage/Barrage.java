// Stand-in for EasyBarrage's Barrage, a small replacement written from this app's callers:
// one comment text and its colour (a color resource id).
package com.kd.easybarrage;

public class Barrage {
    private final String content;
    private final int color;

    public Barrage(String content, int color) {
        this.content = content;
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public int getColor() {
        return color;
    }
}
