package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static image cache and bitmap-font drawing. Each glyph is drawn by clipping to one cell and
 * shifting the strip image left.
 */
final class UiRenderer {
    /**
     * Icon 0 cells are 27 px wide and icon 1 cells 19 px. For example, frame 2 of icon 0 draws the
     * strip at x - 54.
     */
    public static void drawCarIcon(Graphics g, int x, int y, int frame, int icon) {
        int iconWidth = (new int[] {
            27, 19
        })[icon];
        g.setClip(x, y, iconWidth, MainCanvas.HEIGHT);
        g.drawImage(imgCarIcon[icon], x - frame * iconWidth, y, GameScreen.ANCHOR_TOP_LEFT);
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }
    static Image imgArrow;
    static Image imgAtt;
    static Image imgA;
    static Image imgB;
    static Image imgFrameA;
    static Image imgFrameB;
    static Image imgFrameC;
    static Image imgWorld;
    static Image imgNum;
    static Image imgPause;
    static Image imgSelect;
    static Image imgSelectA;
    static Image imgCopy;
    static Image imgMedal;
    static Image imgPositionPanel;
    private static void disposeImage(Image image) {
    }
    static void collectGarbage() {
        System.gc();
    }

    // group 0: menu images, group 1: in-game overlay images, other: race HUD images
    static void loadImages(int group) {
        try {
            // imgBg is loaded for every group because Scene3D builds textures from it.
            imgBg = Image.createImage("/game/bg.png");
            if (group == 0) {
                imgArrow = Image.createImage("/game/arr01.png");
                imgSelect = Image.createImage("/game/bar01.png");
                imgSelectA = Image.createImage("/game/bar01_sel.png");
                imgSelectB = Image.createImage("/game/bar01_sel_arr.png");
                imgFrameA = Image.createImage("/game/box_hel01.png");
                imgFrameB = Image.createImage("/game/tex_fon01.png");
                imgFrameC = Image.createImage("/game/tex_fon02.png");
                imgFontA = Image.createImage("/game/tex_fon03a.png");
                imgFontB = Image.createImage("/game/tex_fon03b.png");
                imgFontC = Image.createImage("/game/tex_fon03c.png");
                Image.createImage("/game/tex_mis01.png");
                imgNum = Image.createImage("/game/tex_num01.png");
                imgVolumeBar = Image.createImage("/game/soundbar01.png");
                imgVolumeTick = Image.createImage("/game/soundbar02.png");
                for (int i = 0; i < 6; i++) {
                    imgTitle[i] = Image.createImage("/game/title0" + (i + 1) + ".png");
                }

                for (int i = 0; i < 3; i++) {
                    imgJump[i] = Image.createImage("/Texture/jump0" + (i + 1) + ".png");
                }
            } else if (group == 1) {
                imgAtt = Image.createImage("/game/att01.png");
                for (int i = 0; i < 8; i++) {
                    // 97 + i yields 'a'..'h', giving bar_hea01a..bar_hea01h.
                    imgHeader[i] = Image.createImage("/game/bar_hea01" + (char)(97 + i) + ".png");
                }
                imgA = Image.createImage("/game/col01a.png");
                imgB = Image.createImage("/game/col01b.png");
                imgPause = Image.createImage("/game/but01.png");
                imgCopy = Image.createImage("/game/about.png");
            } else {
                imgPositionPanel = Image.createImage("/game/bar_pos01.png");
                imgSpeed = Image.createImage("/game/bar_spe01.png");
                imgTime = Image.createImage("/game/bar_tim01.png");
                imgCarIcon[0] = Image.createImage("/game/caricon01.png");
                imgCarIcon[1] = Image.createImage("/game/caricon02.png");
                imgMedal = Image.createImage("/game/medals.png");
                imgTurnSign = Image.createImage("/game/arrow.png");
            }
            // Reached only if every load succeeds. A failure stops at that image, leaves later
            // fields unchanged and is logged, for Errors as well as Exceptions.
            ScreenManager.loadProgress = 30;
        } catch (Exception exception) {
            ScreenManager.logDebug(3, group + " load image exp: " + exception);
        } catch (Error error) {
            ScreenManager.logDebug(3, group + "load image err: " + error);
        }
    }

    /**
     * Types 0 and 1 lower-case the text and map '0'..'9' to glyphs 0..9 and 'a'..'z' to 10..35.
     * Other types map ASCII 33..126 to 0..93.
     */
    public static void drawSmallText(Graphics g, String s, int x, int y, int type) {
        int firstChar = 33;
        int charCount = 94;
        Image image;
        if (type == 0) {
            image = imgFrameB;
            s = s.toLowerCase();
            firstChar = 97;
            charCount = 36;
        } else
        if (type == 1) {
            image = imgFrameC;
            s = s.toLowerCase();
            firstChar = 97;
            charCount = 36;
        } else
        if (type == 2)
            image = imgFontA;
        else
        if (type == 3)
            image = imgFontB;
        else
            image = imgFontC;
        for (int pos = 0; pos < s.length(); pos++) {
            char c = s.charAt(pos);
            int glyph;
            if (type != 0 && type != 1) {
                glyph = c - firstChar;
            } else if (c >= '0' && c <= '9') {
                glyph = c - 48;
            } else {
                glyph = 10 + c - 97;
            }
            // Unmapped characters, including space, draw nothing but still advance the pen,
            // because x comes from pos.
            if (glyph < 0 || glyph >= charCount)
                continue;
            // The advance (wordLen) is narrower than the cell (wordWidth). For example, type 0 'c'
            // is glyph 12, drawn at x + 14 * pos - 192.
            g.setClip(x + wordLen[type] * pos, 0, wordWidth[type], MainCanvas.HEIGHT);
            g.drawImage(image, x + wordLen[type] * pos - glyph * wordWidth[type], y, 20);
        }

        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    /**
     * Always draws exactly digits places with leading zeros and clamps overflow, e.g. 3 digits and
     * 1234 gives 999. digits must stay at most 9 for divisor to fit an int.
     */
    public static void drawNumber(Graphics g, int value, int digits, int x, int y, int type) {
        int divisor = 1;
        int pos[] = {
            0, 0
        };
        int glyphOffset = 0;
        Image image;
        if (type == 0)
            image = imgFrameB;
        else
        if (type == 1)
            image = imgFrameC;
        else
        if (type == 2) {
            image = imgFontA;
            // In the 33-based font strips, '0' is glyph 48 - 33 = 15.
            glyphOffset = 15;
        } else
        if (type == 3) {
            image = imgFontB;
            glyphOffset = 15;
        } else
        if (type == 4) {
            image = imgFontC;
            glyphOffset = 15;
        } else {
            // Types 5 and above use imgNum. The num tables have only six entries, so type must not
            // exceed 5.
            image = imgNum;
        }
        for (int i = 0; i < digits; i++)
            divisor *= 10;

        if (value >= divisor)
            value = divisor - 1;
        for (int i = 0; i < digits; i++) {
            divisor /= 10;
            int digit = value / divisor % 10;
            int digitX = x + i * numLen[type];
            pos[0] = digitX - (glyphOffset + digit) * numWidth[type];
            pos[1] = y;
            g.setClip(digitX, 0, numWidth[type], MainCanvas.HEIGHT);
            g.drawImage(image, pos[0], pos[1], 20);
        }

        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }


    /**
     * Characters per line are width / wordLen[type], e.g. 112 / 14 = 8 for type 0. Lines outside
     * top..top+height are counted but not drawn, and the total height is returned.
     */
    public static int drawWrappedText(Graphics g, String s, int x, int y, int top, int width, int height, int type) {
        int charsPerLine = width / wordLen[type];
        int line = 0;
        int lineHeight = wordLen[type];
        int end;
        for (int start = 0; start < s.length(); start = end) {
            for (; start < s.length() && s.charAt(start) == ' '; start++);
            end = start + charsPerLine;
            if (end >= s.length())
                end = s.length();
            // Breaks at the last space before the limit.
            if (end < s.length() && s.charAt(end) != ' ') {
                while (end > start && s.charAt(end) != ' ')
                    end--;
                // a word longer than a line is broken where the line ends
                if (end == start)
                    end = start + charsPerLine;
            }
            // A newline ends the line just after itself. drawSmallText then skips the newline
            // glyph.
            for (int p = start; p < end; p++)
                if (s.charAt(p) == '\n')
                    end = p + 1;

            if (y + lineHeight * line >= top && y + (lineHeight + 1) * line <= top + height)
                drawSmallText(g, s.substring(start, end), x, y + lineHeight * line, type);
            line++;
        }

        return lineHeight * line;
    }

    /**
     * Same scheme with the device font. Widening stops at the first run reaching maxWidth, then
     * steps back one character.
     */
    private static int drawWrappedString(Graphics g, String s, int x, int y, int top, int maxWidth, int height) {
        Font font = g.getFont();
        int start = 0;
        int line = 0;
        int lineHeight = font.getHeight();
        char chars[] = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int end;
        while (start < s.length()) {
            // Anything at or below ' ', including newline, is skipped at a line start.
            while (start < chars.length && chars[start] <= ' ')
                start++;
            if (start == chars.length)
                break;
            for (end = start + 1; end < chars.length; end++)
                if (font.charsWidth(chars, start, end - start) >= maxWidth) {
                    end--;
                    break;
                }

            if (end < s.length() && chars[end] != ' ') {
                int fit = end;
                while (end > start && s.charAt(end) != ' ')
                    end--;
                // a word wider than a line is broken where the line ends
                if (end == start)
                    end = fit;
            }
            // A newline ends the line before itself, and it is skipped as the next line starts.
            for (int p = start; p < end; p++)
                if (chars[p] == '\n')
                    end = p;

            if (y + lineHeight * line >= top && y + (lineHeight + 1) * line <= top + height)
                g.drawString(s.substring(start, end), x, y + lineHeight * line, 20);
            line++;
            start = end;
        }
        return lineHeight * line;
    }

    /**
     * imgArrow holds two 9x9 frames. State 0 shows the left frame and any other state the right.
     */
    public static void drawArrow(Graphics g, int x, int y, int state) {
        g.setClip(x, y, 9, 9);
        if (state == 0)
            g.drawImage(imgArrow, x, y, 20);
        else
            g.drawImage(imgArrow, x - 9, y, 20);
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    public static void drawSoundMuted(Graphics g) {
        Font font = g.getFont();
        // Arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. The caller's font is restored at
        // the end.
        Font smallFont = Font.getFont(0, 0, 8);
        g.setFont(smallFont);
        String s = "The incoming event causes sound muted. Please reset the volume in menu.";
        // Line count is estimated as stringWidth / (WIDTH - 10) + 1. For example, 600 px of text
        // over 166 px gives 4 lines.
        int boxHeight = 10 + wordLen[0] + smallFont.getHeight() * (1 + smallFont.stringWidth(s) / (MainCanvas.WIDTH - 10));
        int boxX = 0;
        int boxY = (MainCanvas.HEIGHT - boxHeight) / 2;
        g.setColor(0);
        g.fillRect(boxX, boxY, MainCanvas.WIDTH, boxHeight);
        drawSmallText(g, "sound muted", boxX + 5, boxY + 5, 0);
        boxY += 5 + wordLen[0];
        g.setColor(0xffffff);
        drawWrappedString(g, s, boxX + 5, boxY, boxY, MainCanvas.WIDTH - 10, boxHeight);
        g.setFont(font);
    }

    static Image imgBg;
    static Image imgSpeed;
    static Image imgTime;
    static Image imgFontB;
    static Image imgFontC;
    static Image imgFontA;
    static Image imgSelectB;
    static Image imgVolumeBar;
    static Image imgVolumeTick;
    static Image imgTurnSign;
    static Image imgTitle[] = new Image[6];
    static Image imgJump[] = new Image[3];
    static Image imgHeader[] = new Image[8];
    static Image imgCarIcon[] = new Image[2];

    /**
     * Indexed by type: wordWidth is the cell width in the strip and wordLen the pen advance. The
     * num tables add entry 5 for imgNum.
     */
    static int wordWidth[] = {
        16, 12, 10, 10, 10
    };
    static int wordLen[] = {
        14, 12, 8, 8, 8
    };
    static int numWidth[] = {
        16, 12, 10, 10, 10, 23
    };
    static int numLen[] = {
        16, 12, 8, 8, 8, 23
    };
}
