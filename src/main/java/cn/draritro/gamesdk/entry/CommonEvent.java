package cn.draritro.gamesdk.entry;

/**
 * Event of the deprecated KKKGameSdk.onEvent.
 */
@Deprecated
public class CommonEvent {
}
