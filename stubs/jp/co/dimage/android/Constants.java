package jp.co.dimage.android;

/**
 * Stand-in for the ad measurement SDK's constants interface; AdManager only implements it.
 */
public interface Constants {
}
