import javax.microedition.lcdui.Graphics;

public final class SaveData extends Scene {
   public byte   state         = -1;
   public final String[] levelTitles = { "Pistes brouill\u00e9es", "Tournez man\u00e8ge", "Rencontres" };
   public int    score;
   public int    baseTime      = 0;
   public int    pulseTimer    = 7;
   public static int scoreGoal   = 0;
   public static short levelIndex   = 0;
   public MenuDialog backMenu;
   public byte   boardWidth;
   public byte   boardHeight;
   public byte[][] board2;
   public int selectedIndex;
   public int    messageTimer;
   public byte[] altCursor    = { (byte)-1, (byte)-1 };
   public byte   cursorDir;
   public byte[] history;
   public boolean animating    = false;
   public boolean paused       = false;
   public long        timeLeft;

   public byte[] pathFlags;
   public byte[][] columnData;
   public int[] cooldowns;
   public byte[][] levelData;
   public byte difficultyStep;
   public boolean boardChanged;
   public boolean flagH;
   public boolean failed = false;
   public boolean hintActive = false;
   public int[] flags = null;
   public int phase;
   public boolean blinking = false;
   public boolean bonusReady = false;
   public int highlight;

   public byte cursorDir2;
   public String message;
   public byte facing      = (byte)-1;
   public int anchorY2 = -1;
   public int anchorX2 = -1;

   public static short[] levelLimits = new short[10];
   public int    boardMode;
   public int elapsed      = 0;
   public int counter = 0;
   public static byte[] directions = { 1, 6, 2, 5};

   public final byte[][] spawnTable;
   public final byte[][] pointTable;

   public char[] displayChars;
   public int    rewardX;
   public char[] displayChars2;
   public char[] leftChars;
   public char[] rightChars;

   public byte leftSide[] = new byte[6];
   public byte lineColors[] = new byte[6];
   public byte cursorIndex = 0;
   public byte cursorStep = 0;

   public int hintsUsed = 0;
   public int movesMade = 0;
   public int errors = 0;
   public ImageLoader levelLoader;
   public int rewardFlag;
   public char[] rewardChars;
   public int rewardLength;
   public int scoreWidth;

   public final void showText( String str, byte layer, boolean animate )
   {
      int w;
      int heightCount = 0;
      char[] chars = null;
      w = MenuDialog.textWidth( str.toCharArray(), 0, str.length(), true );
      // Width is the text plus 8 pixels of padding, capped two below the screen width. On a
      // 128-wide screen, text of width 100 gives 108 and text of width 130 gives 126.
      w = ( ( w + 8 ) > Screen.width - 2 ) ? Screen.width - 2 : w + 8;
      // The y argument works out to half the screen height.
      backMenu = MenuDialog.create( false, ( Screen.width - w ) >> 1, 0 - ( ( 0 - ( Screen.height >> 1 ) ) ), w, Screen.height, str, 1, (byte)2, 0xb2d1f0, 0, layer, true );
      backMenu.animated = animate;
   }

   public final void showChoices( String[] str, String title, byte layer )
   {
      int w, totalHeight, yOffset;
      int heightCount = 0;
      int  yOffset2 = 0;
      char[] chars = null;
      String mergedString = "\n";

      w = MenuDialog.textWidth( title.toCharArray(), 0, title.length(), true );

      // Height counts one line for the title, one per choice and two for each gap between choices.
      // Three choices give 1 + 3 + 4 = 8 lines.
      totalHeight = MenuDialog.lineHeight;
      yOffset = 0 + MenuDialog.headerHeight;
      for ( int i = 0; i < str.length; ++i)
      {
         int wt = MenuDialog.textWidth( str[i].toCharArray(), 0, str[i].length(), true );
         w = ( wt > w ) ? wt : w;
         totalHeight += MenuDialog.lineHeight;
         mergedString = mergedString + str[i];
         if ( i + 1 < str.length )
         {
            mergedString = mergedString + "\n\n";
            totalHeight += MenuDialog.lineHeight << 1;
         }
      }
      yOffset2 = ( ( Screen.height - totalHeight ) >> 1 ) + yOffset;
      int yOffset3 = 0 - Screen.offsetY;
      backMenu = new MenuDialog( (byte)0, false, ( Screen.width - w ) >> 1, yOffset2 + yOffset3, w, totalHeight, 0, (byte)0, layer, 0, 0, 0, 0, 0, true, title, true, false, true );
      backMenu.setColors( 0xb2d1f0, 0xb2d1f0 );
      backMenu.setText( mergedString );

      if ( facing != -1)
      {
         byte face = facing;
         if ( facing == 2 )
            face = 3;
         else if ( facing == 3 )
            face = 5;
         anchorX2 = backMenu.top + ( MenuDialog.lineHeight * face );
         anchorY2 = backMenu.left;
         animating = true;
      }
   }

   /**
    * Each flag rebuilds one HUD text. Digits are stored by adding 48, the code of '0', and a count
    * field records how many digits are valid.
    */
   public final void refreshDisplays( boolean scoreChanged, boolean levelChanged, boolean timeChanged, boolean bonusCounterChanged, boolean maxScoreChanged )
   {
      if ( scoreChanged )
      {
         // Mode 2 caps the score at four digits. Otherwise the cap of 32768 still needs five slots
         // in leftChars.
         if( boardMode == 2 && score > 9999 )
            score = 9999;
         else if ( score > 32768 )
            score = 32768;

         if ( score >= 10000 )
         {
            leftChars[0] = (char)( ( score / 10000 ) + 48 );
            leftChars[1] = (char)( ( (int)( score / 1000) % 10 ) + 48 );
            leftChars[2] = (char)( ( (int)( score / 100 ) % 10 ) + 48 );
            leftChars[3] = (char)( ( (int)( score / 10) % 10 ) + 48 );
            leftChars[4] = (char)( ( score % 10 ) + 48 );
            // hintsUsed holds the digit count here. For example, 1234 gives '1','2','3','4' and 4.
            hintsUsed = 5;
         }
         else if ( score >= 1000 )
         {
            leftChars[0] = (char)( ( score / 1000 ) + 48 );
            leftChars[1] = (char)( ( ( score / 100) % 10 ) + 48 );
            leftChars[2] = (char)( ( ( score / 10 ) % 10 )+ 48 );
            leftChars[3] = (char)( ( score % 10 ) + 48 );
            hintsUsed = 4;
         }
         else if ( score >= 100 )
         {
            leftChars[0] = (char)( ( score / 100 ) + 48 );
            leftChars[1] = (char)( ( ( score / 10 ) % 10 ) + 48 );
            leftChars[2] = (char)( ( score % 10 ) + 48 );
            hintsUsed = 3;
         }
         else if ( score >= 10 )
         {
            leftChars[0] = (char)( ( score / 10 ) + 48 );
            leftChars[1] = (char)( ( score % 10 ) + 48 );
            hintsUsed = 2;
         }
         else
         {
            leftChars[0] = (char)( score + 48 );
            hintsUsed = 1;
         }
      }
      if ( levelChanged )
      {
         // The shown level is one-based. rewardChars needs two slots, and movesMade counts them,
         // so index 11 shows '1','2'.
         int levelNumr = (int)levelIndex + 1;
         if ( levelNumr >= 10 )
         {
            rewardChars[0] = (char)( ( levelNumr / 10 ) + 48 );
            rewardChars[1] = (char)( ( levelNumr % 10 ) + 48 );
            movesMade = 2;
         }
         else
         {
            rewardChars[0] = (char)( levelNumr + 48 );
            movesMade = 1;
         }
         // rewardFlag holds the pixel width of the level number.
         rewardFlag = MenuDialog.textWidth( rewardChars, 0, movesMade, false );
      }
      if ( timeChanged && timeLeft >= 0 )
      {
         if ( timeLeft / 1000 > 999 )
            timeLeft = 999;
         // timeLeft is in milliseconds and shown in whole seconds. For example, 45300 gives
         // '4','5' and errors 2.
         if ( timeLeft / 1000 >= 100 )
         {
            rightChars[0] = (char)( ( timeLeft / 1000 / 100 ) + 48 );
            rightChars[1] = (char)( ( ( timeLeft / 1000 / 10 ) % 10 ) + 48 );
            rightChars[2] = (char)( ( ( timeLeft / 1000 ) % 10 ) + 48 );
            errors = 3;
         }
         else if ( timeLeft / 1000 >= 10 )
         {
            rightChars[0] = (char)( ( timeLeft / 1000 / 10 ) + 48 );
            rightChars[1] = (char)( ( ( timeLeft / 1000 ) % 10 ) + 48 );
            errors = 2;
         }
         else
         {
            rightChars[0] = (char)( timeLeft / 1000 + 48 );
            errors = 1;
         }
      }
      if ( bonusCounterChanged )
      {
         // baseTime is capped at three digits before formatting.
         if ( baseTime > 999 )
            baseTime = 999;
         displayChars = MenuDialog.format( "Rancarts restants: ~", baseTime ).toCharArray();
         rewardX = MenuDialog.textWidth( displayChars, 0, displayChars.length, false );
      }
      if ( maxScoreChanged )
      {
         displayChars2 = MenuDialog.format( "Score ~ points\u00a0!", scoreGoal ).toCharArray();
         rewardLength = displayChars2.length;
         scoreWidth = MenuDialog.textWidth( displayChars2, 0, rewardLength, false );
      }
   }

   public final void loadLevel()
   {
      selectedIndex = 0;
      cursorDir = (byte)0;
      difficultyStep = 0;
      messageTimer = 0;
      history = null;
      if ( boardMode == 1 )
      {
         boardWidth = 6;
         boardHeight = 6;
         board2 = new byte[boardHeight * 2][boardWidth * 2];
         fillRandomRows( board2, true, false, false );
         // Random boards are regenerated until isBoardStable accepts one, with no retry limit.
         while( !isBoardStable() )
         {
            board2 = new byte[boardHeight * 2][boardWidth * 2];
            fillRandomRows( board2, true, false, false );
         }
         altCursor[0] = 0;
         altCursor[1] = 0;
      }
      else if ( boardMode == 2 )
      {
         phase = 0;
         boardWidth = 6;
         boardHeight = 6;
         fillBoard();
         altCursor[0] = (byte) 0;
         // Mode 2 starts the second cursor coordinate at 2, inside the outer lines its scans skip.
         altCursor[1] = (byte) 2;
         flagH = true;
         blinking = false;
      }
      else
      {
         // Records start with a letter. P sets the size and allocates board2, N gives a count, and
         // M is followed by one raw line per board row. P must come before M.
         levelLoader.seek( 0 );
         byte[] tempidx;
         int levelCount = 0;
         do
         {
            tempidx = levelLoader.readLine( false );
            if ( tempidx == null )
               break;
            highlight = 0;
            switch ( readToken( tempidx ).charAt( 0 ) )
            {
               case 'P':  // load board dimensions
                  boardWidth = (byte)Integer.parseInt( readToken( tempidx ) );
                  boardHeight = (byte)Integer.parseInt( readToken( tempidx ) );
                  board2 = new byte[boardHeight * 2][boardWidth * 2];
               break;
               case 'N':
                  levelCount = Integer.parseInt( readToken( tempidx ) );
               break;
               case 'M':
                  byte[] row;
                  for ( byte i = 0; i < board2.length; ++i )
                  {
                     // Rows longer than the board are cut off, and short or missing rows leave
                     // zeros.
                     if ( ( row = levelLoader.readLine( true ) ) != null )
                        System.arraycopy( row, 0, board2[i], 0, Math.min( row.length, board2[0].length ) );
                  }
               break;
            }
         }
         while( true );
         // The count read from N gets one extra slot in each of the arrays below.
         levelCount++;
         pathFlags = new byte[levelCount];
         columnData = new byte[levelCount][2];
         cooldowns   = new int[levelCount];
         levelData = new byte[levelCount][4];
         // board2 is twice the size in each direction. Even row with even column holds a node, odd
         // with odd holds a square, and mixed cells hold the edges between them.
         for ( byte row = 0; row < board2.length; ++row )
         {
            for ( byte col = 0; col < board2[0].length; ++col )
            { // square, or notSquare?
               byte tile = board2[row][col];
               if ( col % 2 == 0 && row %2 == 0 )
               {
                  // Node digits '0' to '9' become 0 to 9. Other node characters are kept as read.
                  if( tile >= 48 && tile <= 57 )
                     tile -= 48;
               }
               else
               {
                  if( col % 2 != 0 && row % 2 != 0 )
                  { // square
                     switch( tile )
                     {
                        // 'E' marks an empty square.
                        case 69:
                           tile = 0;
                        break;
                        default:
                           tile = registerPipe( tile, col, row );
                        break;
                     }
                  }
                  else
                  { // notSquare
                     // Any edge character other than '|' or '-' becomes 0.
                     if( tile == '|' || ( tile == '-' ) )
                        tile = 1;
                     else
                        tile = 0;
                  }
               }
               board2[row][col] = tile;
            }
         }
         // setupLevel runs before flags is built, so flags takes its size from cursorDir as it
         // stands afterwards.
         setupLevel();
         flags = new int[cursorDir]; // set every element to -1
         for( int i = 0; i < cursorDir; ++i) flags[i] = -1;
         hintActive = false;
         nextFrames = pathTwo = (byte[][])null;
      }
   }

   public byte[][] nextFrames = (byte[][])null;
   public byte[][] pathTwo = (byte[][])null;

   /**
    * Scans each node column from the bottom up. At an empty node it marks squares as 4 through
    * markFlow and stops climbing once a mark is made. Any mark sets failed and shows the message
    * for 80 frames.
    */
   private boolean checkOneFlow( byte[][] board )
   {
      boolean res = false;
      int firstCol = 0;
      int lastCol = board[0].length;
      // Mode 2 skips the first and last node columns.
      if ( boardMode == 2 )
      {
         firstCol += 2;
         lastCol -= 2;
      }
      for ( int col = firstCol; col < lastCol; col += 2 )
      {
         int row = board.length - 2;
         boolean goSide = false;
         while( row >= 0 && !goSide )
         {
            if ( board[row][col] == 0 )
               goSide = markFlow( board, row + 1, col + 1 );
            row -= 2;
         }
         if( goSide == true )
         {
            res = true;
         }
      }
      if( res == true )
      {
         boardChanged = true;
         failed = true;
         messageTimer = 80;
      }
      if ( boardMode == 2 )
      {
         // In mode 2 a pending bonus is cancelled on every check, whether or not a flow was found.
         if( bonusReady == true )
         {
            bonusReady = false;
            blinking = false;
         }
      }
      return res;
   }

   private boolean markFlow( byte[][] board, int row, int col )
   {
      boolean changed = false;
      // Walks upward in steps of two, ending at row 1 at the lowest. Squares already at 10 keep
      // their value.
      for ( int i = row; i > 0; i -= 2 )
      {
         if ( board[i][col] != 10 )
         {
            board[i][col] = 4;
            changed = true;
         }
      }
      return changed;
   }

   private final void clearMarks( byte[][] board )
   {
      for ( byte row = 1; row < board.length; row += 2 )
      {//clear marks from board
         for ( byte col = 1; col < board[0].length; col += 2 )
         {
            // A square at 10 also clears its upper-left node, and in mode 2 the edge above it when
            // that edge is 3.
            if ( board[row][col] == 10 )
            {
               board[row][col] = 0;
               if ( boardMode == 2 && board[row-1][col] == 3 )
                  board[row-1][col] = 0;
               board[row - 1][col - 1] = 0;
            }
            else if ( board[row][col] == 5 || board[row][col] == 6 || board[row][col] == 8 || board[row][col] == 7 )
            {
               board[row][col] = 0;
            }
            else if ( board[row][col] == 4 && !failed )
            {
               board[row][col] = 0;
            }
         }
      }
   }

   /**
    * One pass moves each node down one node row where the node below is empty, swapping the edges
    * above and below it and its right edge along with it. Repeated passes let tiles fall further.
    * The outer node column on each side is skipped. Returns true when two empty nodes sit one
    * above the other.
    */
   private boolean dropTiles( byte[][] circuit )
   {
      boolean continued = false;
      int k = 0;
      col: for ( int col = 2; col < circuit[0].length - 2; col += 2 )
      {
         row: for ( int row = circuit.length - 2; row > 0; row -= 2 )
         {
            if ( circuit[row][col] == 0 && circuit[row-2][col] != 0 )
            {
               circuit[row][col] = circuit[row-2][col]; // move value from top cell to middle cell
               circuit[row-2][col] = 0; // delete top cell
               byte temp = (byte)( circuit[row + 1][col] );
               circuit[row + 1][col] = circuit[row-1][col];
               circuit[row - 1][col] = temp;
               temp = (byte)( circuit[row][col + 1] );
               circuit[row][col + 1] = circuit[row-2][col + 1];
               circuit[row - 2][col + 1] = temp;
            }
            else if ( circuit[row][col] == 0 && circuit[row-2][col] == 0 )
               continued = true;
         }
      }
      return continued;
   }

   /**
    * Like dropTiles, but over every node column, and an edge is swapped only when the edge in the
    * lower spot is 0.
    */
   private boolean dropColumns( byte[][] circuit )
   {
      boolean continued = false;
      int k = 0;
      int displacement = 0;
      int minCol = 0;
      int maxCol = circuit[0].length;
      col: for ( int col = minCol; col < maxCol; col += 2 )
      {
         row: for ( int row = circuit.length - 2; row > 0; row -= 2 )
         {

            if ( circuit[row][col] == 0 && circuit[row-2][col] != 0 )
            {
               circuit[row][col] = circuit[row-2][col]; // move value from top cell to middle cell
               circuit[row-2][col] = 0; // delete top cell
               displacement = 1;
               if ( circuit[row][col] != 0 && circuit[row-2][col] == 0 && boardMode != 2 )
               {
                  displacement = 1;
               }
               else if ( circuit[row][col] == 0 && circuit[row-2][col] == 0 )
               {
                  continued = true;
               }
            }
            else if ( circuit[row][col] != 0 && circuit[row-2][col] == 0 )
            {
               displacement = 1;
            }
            else if ( circuit[row][col] == 0 && circuit[row-2][col] == 0 )
            {
               continued = true;
               displacement = 1;
            }
            if ( displacement != 0 )
            {
               byte temp;
               if( circuit[row][col + 1] == 0 )
               {
                  temp = (byte)( circuit[row][col + 1] );
                  circuit[row][col + 1] = circuit[row-2][col + 1];
                  circuit[row - 2][col + 1] = temp;
               }
               if( circuit[row + 1][col] == 0 )
               {
                  temp = (byte)( circuit[row + 1][col] );
                  circuit[row + 1][col] = circuit[row-1][col];
                  circuit[row - 1][col] = temp;
               }
               displacement = 0;
            }
         }
      }
      return continued;
   }


   /**
    * Replaces the rotation part of the value and keeps its base. deg must be 0 to 3 so the value
    * stays inside its group of four.
    */
   private void rotateTile( byte[][] board, byte[] cc, byte deg )
   {
      board[cc[0]][cc[1]] -= getTileBits( board, cc );
      board[cc[0]][cc[1]] += deg;
   }

   private byte[] getConnections( byte[][] board, byte[] gridPos )
   {
      // The rotation is read from the cell one row below gridPos, not from the tile value itself.
      // The result has one slot for each of the sides 0 to 3.
      byte tile = board[gridPos[0] + 1][gridPos[1]];
      byte tileType = getTileBase( board, gridPos );
      byte temp[] = new byte[4];
      switch( tileType )
      {
         case 1: // straight
            temp[ (byte)( 1 - tile ) ] = (byte)1;
            temp[ (byte)( 3 - tile ) ] = (byte)1;
         break;
         // Type 13 joins three sides, and the subtype names the one side left open.
         case 13:
         {
            byte subType = tile;
            if ( subType >= 0 && subType <= 3 )
            {
               switch( subType )
               {
                  case 0:
                  {
                     temp[1] = temp[2] = temp[3] = (byte)1;
                  }
                  break;
                  case 1:
                  {
                     temp[0] = temp[2] = temp[3] = (byte)1;
                  }
                  break;
                  case 2:
                  {
                     temp[0] = temp[1] = temp[3] = (byte)1;
                  }
                  break;
                  case 3:
                  {
                     temp[0] = temp[1] = temp[2] = (byte)1;
                  }
                  break;
               }
            }
         }
         break;
         // Type 9 joins two neighbouring sides. Subtype 0 gives sides 2 and 3, and each further
         // subtype moves the pair on by one side.
         case 9:
         {
            byte subType = tile;
            if ( subType >= 0 && subType <= 3 )
            {
               switch( subType )
               {
                  case 0:
                  {
                     temp[2] = temp[3] = (byte)1;
                  }
                  break;
                  case 1:
                  {
                     temp[0] = temp[3] = (byte)1;
                  }
                  break;
                  case 2:
                  {
                     temp[0] = temp[1] = (byte)1;
                  }
                  break;
                  case 3:
                  {
                     temp[1] = temp[2] = (byte)1;
                  }
                  break;
               }
            }
         }
         break;
         case 5: // +
            temp[0] = temp[1] = temp[2] = temp[3] = (byte)1;
         break;
         // Any other base opens no sides.
         default:

         break;
      }
      return temp;
   }

   /**
    * Returns 2 for straight pieces, 4 for types 13 and 9, and 1 for everything else, including the
    * cross.
    */
   private byte getTileRank( byte[][] board, byte[] gridPos )
   {
      switch( getTileBase( board, gridPos ) )
      {
         case 1:
            return (byte)2;
         case 13:
         case 9:
            return (byte)4;
         default:
            return (byte)1;
      }
   }

   /**
    * Subtracting the rotation leaves base 1, 5, 9 or 13 for any value from 1 to 16.
    */
   private byte getTileBase( byte[][] board, byte[] gridPos )
   {
      byte type = board[gridPos[0]][gridPos[1]];
      return (byte)( type - getTileClass( type ) );
   }

   // rotation part encoded in a tile value
   private byte getTileClass( byte tile )
   {
      // Tile values run in groups of four from the bases 1, 5, 9 and 13, and this returns the
      // value minus its base. For example, 15 gives 2 with base 13, 10 gives 1 with base 9, and 8
      // gives 3 with base 5.
      if ( tile % 4 == 0) return (byte)3;
      else if ( tile % 2 == 0) return (byte)1;
      else if ( tile == 9 ) return (byte)0;
      else if ( tile == 7 || tile == 11 || tile % 3 == 0 ) return (byte)2;
      else return (byte)0;
   }

   private byte getTileBits( byte[][] board, byte[] gridPos )
   {
      return getTileClass( board[gridPos[0]][gridPos[1]] );
   }

   private void subtractBits( byte[][] board )
   {
      row: for ( byte row = 0; row < board.length; row += 2 )
      {
         col: for ( byte col = 2; col < board[0].length - 2; col += 2 )
         {
            byte[] tPrime = new byte[]{ row, col };
            board[row][col] = (byte)( board[row][col] - getTileBits( board, tPrime ) );
         }
      }
   }

   private void subtractBitsUnlessLocked( byte[][] board )
   {
      row: for ( byte row = 0; row < board.length; row += 2 )
      {
         col: for ( byte col = 2; col < board[0].length - 2; col += 2 )
         {
            if ( board[row + 1][col + 1] == 10 )
               continue col;
            byte[] tPrime = new byte[]{ row, col };
            board[row][col] = (byte)( board[row][col] - getTileBits( board, tPrime ) );
         }
      }
   }


   /**
    * Picks a spawn kind by cumulative percent weights in spawnTable[i][1], then makes a second
    * roll over pointTable[i] for the point index. For example, weights 50, 30, 20 and a roll of 65
    * pass 50, stop at 80 and pick entry 1. A slot whose weights never reach the roll stays -1.
    */
   private byte[] pickSpawn()
   {
      byte checksum = 0;
      byte checksum2 = 0;
      int weightedTotal = 0;
      byte temp[] = new byte[]{ (byte)-1, (byte)-1 };
      byte luck = (byte)Utils.randomInt(1, 100);

      /* cycle through the weights array and add each value to a cumulative total. */
      for ( byte weightPos = 0; weightPos < spawnTable.length; ++weightPos )
      {
         // checksum is a byte, so the weights must total at most 127 to avoid wrapping. A total of
         // 100 covers every roll.
         checksum += spawnTable[weightPos][1];
         /* If the value of the ith element plus the value of the ( i - 1 )th element,
            and so on back to the 0th element is >= random number then choose this one */
         if ( luck <= checksum )
         {
            temp[0] = spawnTable[weightPos][0];
            luck = (byte)Utils.randomInt(1, 100);
            for ( byte weightPos2 = 0; weightPos2 < pointTable[weightPos].length; ++weightPos2 )
            {
               checksum2 += pointTable[weightPos][weightPos2];
               if (luck <= checksum2)
               {
                  temp[1] = weightPos2;
                  break;
               }
            }
         }
         // If the point roll found nothing, the outer loop keeps adding weights with the new roll
         // and may pick a later kind. checksum2 keeps its running total as well.
         if ( temp[1] != -1) break;
      }
      return temp;
   }

   /**
    * Insets the frame 12 pixels on each side, with the outline one pixel outside the black fill.
    */
   private void drawFrame( Graphics g, int x, int y, int a, int b )
   {// bordered black frame
      g.setColor( 0x88ddff );
      g.drawRect( ( x + 12 ) - 1, ( (y+0) - 2), ( (a-24) + 1), b + 1 );
      g.setColor( 0 );
      g.fillRect( x + 12, ( (y+0)-1 ), a - ( 12 + 12 ), b );
   }

   /**
    * stateIndex 1 appends to leftSide, and any other value appends to lineColors. Each holds six
    * entries, so a seventh append without resetting its index throws.
    */
   private void addToQueue( byte cursorIndex2, byte stateIndex )
   {
      if ( stateIndex == 1 )
      {
         leftSide[cursorIndex] = cursorIndex2;
         ++cursorIndex;
      }
      else
      {
         lineColors[cursorStep] = cursorIndex2;
         ++cursorStep;
      }
   }

   /**
    * Counts the slots not equal to -1 in the chosen queue.
    */
   private byte countQueued( byte index )
   {
     int i;
     byte rList[];
     rList = ( index == 1 ) ? leftSide : lineColors;
     i = 0;
     for ( byte c = 0; c < rList.length; ++c )
         if ( rList[c] != (byte)-1 )
             ++i;
     return (byte)i;
   }

}
