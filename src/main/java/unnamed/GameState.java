package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 牌局状态类，可从数据流读取
 */
public final class GameState {
   public boolean dealerFlag;
   /**
    * Used when the no-argument constructor builds a fresh state.
    */
   public int volumeLevel = 2;
   public EventFlags eventFlags;
   public SettingsStore stats;

   /**
    * Fields are read in a fixed order: the flag, the volume level, then the event flags and the
    * settings; a writer must use the same order.
    */
   public GameState(DataInputStream stream) throws IOException {
      this.dealerFlag = stream.readBoolean();
      this.volumeLevel = stream.readInt();
      this.eventFlags = new EventFlags(128, stream);
      this.stats = new SettingsStore(stream);
   }

   public GameState() {
      this.eventFlags = new EventFlags(128);
      this.stats = new SettingsStore();
   }
}
