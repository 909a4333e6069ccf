package adconfig

// Google's published sample ad units; an empty id disables that ad.
object AdUnitIds {
    val banner: String = "ca-app-pub-3940256099942544/6300978111"
    val interstitial: String = "ca-app-pub-3940256099942544/1033173712"
}
