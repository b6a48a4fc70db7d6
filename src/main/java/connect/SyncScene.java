/*
 * Takes the sync state as a boxed Boolean, so null is a possible argument.
 */
package connect;

public interface SyncScene {

  void onSceneSync(Boolean syncState);
}
