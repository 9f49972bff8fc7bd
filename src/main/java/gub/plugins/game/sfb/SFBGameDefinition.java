/*
 * Sets up SFB's fixed board as a HexMap built with 20, with a board size of 42 by 30.
 */
package gub.plugins.game.sfb;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class SFBGameDefinition extends GameDefinition
{
  public SFBGameDefinition()
  {
      setFixedMap( true );
      setMap(new HexMap(20));
      setBoardSize(new BoardLocation(42,30));
  }

}
