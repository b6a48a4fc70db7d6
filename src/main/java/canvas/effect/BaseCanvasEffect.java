/*
 * Gives a drawable effect its own AnimationManager and forwards play, stop and animator
 * registration to it. Each play or stop call is logged with the effect's id. Animators go either
 * into a default set or into numbered groups, and the play and stop calls address the same split.
 * Enabled and priority are stored here for callers to read, and the attach position is only
 * recorded.
 */
package canvas.effect;

import android.content.Context;

import base.BaseEffect;
import light.animation.AnimationDispatcher;
import light.animation.AnimationManager;
import light.animation.AnimationSpec;
import com.vivo.upnpserver.utils.Logger2;

public class BaseCanvasEffect extends BaseEffect {
  private int attachPosition;
  /**
   * Each effect owns its own manager, so the groups, dispatcher and frame listener of one effect
   * never mix with another's.
   */
  private final AnimationManager scheduler = new AnimationManager();
  protected boolean enabled = false;
  protected int priority;

  public BaseCanvasEffect(Context context) {
    super(context);
  }

  public int getPriority() {
    return priority;
  }

  public void play() {
    Logger2.debug("BaseCanvasEffect", "play id:" + getId());
    scheduler.startDefault();
  }

  public void playInGroup(int playGroupId) {
    Logger2.debug("BaseCanvasEffect", "play groupId:" + playGroupId + " id:" + getId());
    this.scheduler.startGroup(playGroupId);
  }

  /**
   * Goes through restartGroup where playInGroup goes through startGroup. Pick this one when a
   * group that may already be running should be started afresh.
   */
  public void playTogether(int playGroupId) {
    Logger2.debug("BaseCanvasEffect", "playTogether groupId:" + playGroupId + " id:" + getId());
    this.scheduler.restartGroup(playGroupId);
  }

  public void addEffectToGroup(int playGroupId, AnimationSpec animation) {
    this.scheduler.addAnimator(playGroupId, animation);
  }
  public void addEffect(AnimationSpec animation) {
    this.scheduler.addDefaultAnimator(animation);
  }

  public void addSequence(AnimationDispatcher sequence) {
    this.scheduler.setDispatcher(sequence);
  }

  public void setAttachPosition(int position) {
    this.attachPosition = position;
  }
  public void removeEffectFromGroup(int playGroupId, AnimationSpec animation) {
    this.scheduler.removeAnimator(playGroupId, animation);
  }
  public void removeEffect(AnimationSpec animation){
    this.scheduler.removeDefaultAnimator(animation);
  }

  /**
   * The listener is handed to setFrameListener. EffectBinder registers one here that posts an
   * invalidate of the view on each frame callback.
   */
  public void addEventListener(AnimationManager.FrameListener frameListener) {
    this.scheduler.setFrameListener(frameListener);
  }

  /**
   * Both values are set in one call, so a caller cannot flip the flag without also supplying a
   * priority.
   */
  public void setEnabledWithPriority(boolean enabled, int priority) {
    this.enabled = enabled;
    this.priority = priority;
  }

  /**
   * Cancels through cancelAll, whereas stopGroup cancels only the given group id.
   */
  public void stop() {
    Logger2.debug("BaseCanvasEffect", "stop id:" + getId());
    this.scheduler.cancelAll();
  }
  public void stopGroup(int group) {
    Logger2.debug("BaseCanvasEffect", "stop groupId:" + group + " id:" + getId());
    this.scheduler.cancelGroup(group);
  }

  public AnimationDispatcher getSequence() {
    return this.scheduler.getDispatcher();
  }

  public boolean isEnabled(){
    return enabled;
  }

  // When true, the effect is only drawn on hardware-accelerated canvases
  public boolean needsHardwareCanvas() {
    // This is the default for any subclass that does not override it. While it returns true,
    // CanvasDrawable skips drawing on canvases that are not hardware-accelerated.
    return true;
  }


}
