// Stand-in for speedviewlib's gauge indicator (needle) kinds.
package com.github.anastr.speedviewlib.components.Indicators;

public class Indicator {

    public enum Indicators {
        NoIndicator, LineIndicator
    }
}
