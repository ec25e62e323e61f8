/*
 * Buffers ESC/POS printer output, and separately holds a color parsed from an XML color resource.
 * A writer comes from the int constructor, then initialize, then any mix of text, bold, alignment
 * and divider calls, and finally finish, which returns the bytes. Every text path goes through
 * sanitize, and then through wrapText or writeRaw, so only printable ASCII plus newlines reaches
 * the CP437 encoder. The color side uses parseColorResource, which returns an instance holding
 * either a Shader or a ColorStateList, never both. isStateful reads that color instance.
 */
package app.alerts;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.R;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.content.res.TypedArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EscPosWriter {
  /**
   * Null on instances built by the color constructor, so every writing method throws there. Only
   * instances from the int constructor can write.
   */
  public final ByteArrayOutputStream stream;
  public final Charset charset;
  /**
   * Characters per line. wrapText, writeDivider and writeLeftRight all size their output from this
   * value.
   */
  public int lineWidth;

  public final Shader colorShader;

  public final ColorStateList colorStateList;

  /**
   * For a selector resource this is the list's default color. It is 0 when a shader is held.
   */
  public int defaultColor;

  // Holds a color parsed from a resource: either a gradient shader or a color state list.
  public EscPosWriter(Shader shader, ColorStateList colorStateList, int defaultColor) {
    this.colorShader = shader;
    this.colorStateList = colorStateList;
    this.defaultColor = defaultColor;
    this.stream = null;
    this.charset = null;
  }

  // Buffers ESC/POS output for a printer with the given number of characters per line.
  public EscPosWriter(int lineWidth) {
    this.lineWidth = lineWidth;
    stream = new ByteArrayOutputStream();
    charset = Charset.forName("CP437");
    this.colorShader = null;
    this.colorStateList = null;
  }

  /**
   * Emits the ESC @ sequence followed by ESC t with argument 0. Call it first, before any text.
   */
  public void initialize() {
    writeBytes(0x1B, 0x40);
    writeBytes(0x1B, 0x74, 0);
  }

  /**
   * Each wrapped line is centred. Alignment then goes back to left, so later lines are not centred
   * by accident.
   */
  public void printCentered(String text) {
    setAlignment(1);
    for (String line : wrapText(text, lineWidth)) {
      writeLine(line);
    }
    setAlignment(0);
  }

  public void setAlignment(int alignment) {
    // Out-of-range values are clamped, so -1 becomes 0 and 5 becomes 2, rather than sending an
    // invalid argument byte.
    writeBytes(0x1B, 0x61, RangesKt.coerceIn(alignment, 0, 2));
  }

  public void setBold(boolean enabled) {
    writeBytes(0x1B, 0x45, enabled ? 1 : 0);
  }

  public void writeDivider() {
    writeLine(StringsKt.repeat("-", lineWidth));
  }

  public void writeLine(String text) {
    writeRaw(text);
    writeRaw("\n");
  }

  /**
   * Prints both strings on one line when they fit with at least two spaces between them. Otherwise
   * the left text is wrapped and the right text goes on its own right-aligned line.
   */
  public void writeLeftRight(String left, String right) {
    String safeLeft = sanitize(left);
    String safeRight = sanitize(right);
    // Width 32, "Total" (5) and "RM 12.00" (8) gives 32 - 5 - 8 = 19 padding spaces. With width 12
    // the result would be -1, which takes the fallback path.
    int spaces = lineWidth - safeLeft.length() - safeRight.length();
    if (spaces > 1) {
      writeLine(safeLeft + StringsKt.repeat(" ", spaces) + safeRight);
      return;
    }
    for (String line : wrapText(safeLeft, lineWidth)) {
      writeLine(line);
    }
    // Right alignment applies only to safeRight's line and is reset straight after.
    setAlignment(2);
    writeLine(safeRight);
    setAlignment(0);
  }

  /**
   * The label and text are joined with no separator. The first wrapped line is printed flush and
   * each following line gets a two-space indent.
   */
  public void writeParagraph(String label, String text) {
    int index = 0;
    for (String line : wrapText(label.concat(text), lineWidth)) {
      int i = index + 1;
      if (index < 0) {
        throw new ArithmeticException("Index overflow has happened.");
      }
      if (index == 0) {
        writeLine(line);
      } else {
        writeLine("  " + line);
      }
      index = i;
    }
  }

  public byte[] finish() {
    // Clamping the constant 3 to 0..8 always gives 3, so exactly three empty lines follow the
    // content.
    int trailingLines = RangesKt.coerceIn(3, 0, 8);
    for (int i = 0; i < trailingLines; i++) {
      writeLine("");
    }
    // The buffer is not cleared, so a second call returns everything again plus three more blank
    // lines.
    return stream.toByteArray();
  }

  /**
   * ByteArrayOutputStream.write(int) keeps only the low 8 bits of each value.
   */
  public void writeBytes(int... values) {
    for (int value : values) {
      stream.write(value);
    }
  }

  public void writeRaw(String text) {
    try {
      ByteArrayOutputStream byteArrayOutputStream = stream;
      // Sanitizing first ensures that every character handed to the CP437 encoder is ASCII or a
      // newline.
      String safeText = sanitize(text);
      Charset encoding = charset;
      byte[] bytes = safeText.getBytes(encoding);
      byteArrayOutputStream.write(bytes);
    } catch (Throwable undeclared) {
      // ByteArrayOutputStream's inherited write(byte[]) declares IOException. That exception is
      // rethrown unchanged through rethrowUnchecked, not wrapped.
      throw rethrowUnchecked(undeclared);
    }
  }

  // Maps typographic dashes and quotes to ASCII, turns "RM" followed by a no-break space into
  // "RM ", and replaces every other non-printable or non-ASCII character with '?'.
  public static String sanitize(String input) {
    String normalized = StringsKt.replace(input, '\u2013', '-', false);
    normalized = StringsKt.replace(normalized, '\u2014', '-', false);
    normalized = StringsKt.replace(normalized, '\u2018', '\'', false);
    normalized = StringsKt.replace(normalized, '\u2019', '\'', false);
    normalized = StringsKt.replace(normalized, '\u201C', '"', false);
    normalized = StringsKt.replace(normalized, '\u201D', '"', false);
    int found = StringsKt.indexOf(normalized, "RM\u00A0", 0, false);
    if (found >= 0) {
      int oldLength = "RM\u00A0".length();
      int step = 1;
      if (oldLength >= 1) {
        step = oldLength;
      }
      int capacity = "RM ".length() + (normalized.length() - oldLength);
      if (capacity < 0) {
        throw new OutOfMemoryError();
      }
      StringBuilder builder = new StringBuilder(capacity);
      int start = 0;
      // Copies the text between matches and appends "RM " in place of each match. It stops when
      // indexOf returns -1.
      do {
        builder = builder.append(normalized, start, found).append("RM ");
        start = found + oldLength;
        if (found >= normalized.length()) {
          break;
        }
        found = StringsKt.indexOf(normalized, "RM\u00A0", found + step, false);
      } while (found > 0);
      normalized = builder.append(normalized, start, normalized.length()).toString();
    }
    ArrayList<Character> bytes = new ArrayList<>(normalized.length());
    for (int index = 0; index < normalized.length(); index++) {
      char c = normalized.charAt(index);
      // Newline and carriage return are kept. Tab, other control characters and anything from DEL
      // upward become '?', so "café" becomes "caf?".
      if (c != '\n' && c != '\r' && (c < ' ' || c >= '\u007F')) {
        c = '?';
      }
      bytes.add(Character.valueOf(c));
    }
    // Joins the characters with empty separators. The limit of -1 means no truncation.
    return CollectionsKt.joinToString(bytes, "", "", "", -1, "...", null);
  }

  // Splits the text on whitespace and packs the words into lines of at most lineWidth
  // characters; words longer than a line are cut into lineWidth-sized chunks.
  public static List<String> wrapText(String text, int lineWidth) {
    // Sanitizing here also shortens multi-byte characters to '?' before lengths are measured, so
    // widths count printed columns.
    String trimmed = StringsKt.trim(sanitize(text)).toString();
    Pattern pattern = Pattern.compile("\\s+");
    Matcher matcher = pattern.matcher(trimmed);
    Iterable<String> pieces;
    // Whitespace-only input trims to "", and that ends up as a single empty word, which the filter
    // below removes.
    if (!matcher.find()) {
      pieces = CollectionsKt.listOf(trimmed.toString());
    } else {
      ArrayList<String> parts = new ArrayList<>(10);
      int start = 0;
      do {
        parts.add(trimmed.subSequence(start, matcher.start()).toString());
        start = matcher.end();
      } while (matcher.find());
      parts.add(trimmed.subSequence(start, trimmed.length()).toString());
      pieces = parts;
    }
    ArrayList<String> words = new ArrayList<>();
    for (String piece : pieces) {
      if (piece.length() > 0) {
        words.add(piece);
      }
    }
    // Empty or blank input returns one empty string, so callers still print one blank line.
    if (words.isEmpty()) {
      return CollectionsKt.listOf("");
    }
    ArrayList<String> result = new ArrayList<>();
    String currentLine = "";
    for (String word : words) {
      // A word wider than the line flushes the current line and is then cut into fixed-width
      // chunks. Width 5 and "abcdefghijkl" give "abcde", "fghij", "kl".
      if (word.length() > lineWidth) {
        if (currentLine.length() > 0) {
          result.add(currentLine);
          currentLine = "";
        }
        int length = lineWidth;
        // A lineWidth of zero or less with a non-empty word always reaches this branch's else path
        // and throws IllegalArgumentException.
        if (length > 0 && length > 0) {
          int wordLength = word.length();
          int expected = wordLength / length;
          int initialCapacity = expected + (wordLength % length == 0 ? 0 : 1);
          ArrayList<String> wordChunks = new ArrayList<>(initialCapacity);
          int index = 0;
          while (index >= 0 && index < wordLength) {
            int newIndex = index + length;
            // The last chunk stops at the word end. For the 12-character word above, the third
            // slice is 10..12.
            int safeEnd = (newIndex >= 0 && newIndex <= wordLength) ? newIndex : wordLength;
            CharSequence chunk = word.subSequence(index, safeEnd);
            wordChunks.add(chunk.toString());
            index = newIndex;
          }
          Iterator<String> chunksIter = wordChunks.iterator();
          while (chunksIter.hasNext()) {
            result.add(chunksIter.next());
          }
          continue;
        }
        String msg = "size " + length + " must be greater than zero.";
        throw new IllegalArgumentException(msg.toString());
      }
      // Width 10 with the words "hello", "big", "world": "hello big" is 9 and fits, "hello big
      // world" is 15 and does not, so "world" starts a new line.
      String candidate = currentLine.length() == 0 ? word : currentLine + " " + word;
      if (candidate.length() <= lineWidth) {
        currentLine = candidate;
        continue;
      }
      result.add(currentLine);
      currentLine = word;
    }
    // Skips the trailing line when the input ended with an over-long word, because its chunks were
    // already added.
    if (currentLine.length() > 0) {
      result.add(currentLine);
    }
    return result;
  }

  /**
   * Generic cast trick that throws a checked Throwable without declaring it. The return type only
   * lets callers write "throw".
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
    throw (T) th;
  }

  // Builds a gradient shader or a color state list from a color XML resource.
  public static EscPosWriter parseColorResource(
          Resources resources, int resId, Resources.Theme theme)
          throws IOException, XmlPullParserException {
    // Skips to the first start tag and fails if the document has none.
    XmlResourceParser parser = resources.getXml(resId);
    AttributeSet attrs = Xml.asAttributeSet(parser);
    int event;
    do {
      event = parser.next();
    } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
    if (event != XmlPullParser.START_TAG) {
      throw new XmlPullParserException("No start tag found");
    }
    String tagName = parser.getName();
    // Only "selector" and "gradient" root tags are accepted; any other root tag throws.
    if (!tagName.equals("gradient")) {
      if (!tagName.equals("selector")) {
        String msg = parser.getPositionDescription() + ": unsupported complex color tag " + tagName;
        throw new XmlPullParserException(msg);
      }
      ColorStateList colors = ColorStateListInflaterCompat
              .createFromXmlInner(resources, parser, attrs, theme);
      return new EscPosWriter(null, colors, colors.getDefaultColor());
    }
    String gradientTag = parser.getName();
    if (!gradientTag.equals("gradient")) {
      String msg = parser.getPositionDescription() + ": invalid gradient color tag " + gradientTag;
      throw new XmlPullParserException(msg);
    }
    // Each attribute below is read only when the parser reports it present, so missing ones keep
    // their 0 defaults.
    TypedArray arr = TypedArrayUtils.obtainAttributes(
            resources, theme, attrs, R.styleable.GradientColor);
    float fx = 0.0f, fy = 0.0f, tx = 0.0f, ty = 0.0f, cx = 0.0f, cy = 0.0f;
    int startColor = 0, endColor = 0, centerColor = 0;
    float gradientRadius = 0.0f;
    int type = 0;
    int tileMode = 0;
    boolean hasCenter = false;

    if (TypedArrayUtils.hasAttribute(parser, "startX"))
      fx = arr.getFloat(8, 0f);
    if (TypedArrayUtils.hasAttribute(parser, "startY"))
      fy = arr.getFloat(9, 0f);
    if (TypedArrayUtils.hasAttribute(parser, "endX"))
      tx = arr.getFloat(10, 0f);
    if (TypedArrayUtils.hasAttribute(parser, "endY"))
      ty = arr.getFloat(11, 0f);
    if (TypedArrayUtils.hasAttribute(parser, "centerX"))
      cx = arr.getFloat(3, 0f);
    if (TypedArrayUtils.hasAttribute(parser, "centerY"))
      cy = arr.getFloat(4, 0f);
    if (TypedArrayUtils.hasAttribute(parser, "type"))
      type = arr.getInt(2, 0);
    if (TypedArrayUtils.hasAttribute(parser, "startColor"))
      startColor = arr.getColor(0, 0);
    // hasCenter decides between the three-color and two-color fallback stops when no item children
    // exist.
    if (TypedArrayUtils.hasAttribute(parser, "centerColor"))
      hasCenter = true;
    if (TypedArrayUtils.hasAttribute(parser, "centerColor"))
      centerColor = arr.getColor(7, 0);
    if (TypedArrayUtils.hasAttribute(parser, "endColor"))
      endColor = arr.getColor(1, 0);
    if (TypedArrayUtils.hasAttribute(parser, "tileMode"))
      tileMode = arr.getInt(6, 0);
    if (TypedArrayUtils.hasAttribute(parser, "gradientRadius"))
      gradientRadius = arr.getFloat(5, 0f);

    // The TypedArray is recycled before the child loop, which obtains its own arrays per item.
    arr.recycle();

    // Item tags are taken only at the gradient's direct child depth. The loop ends at the
    // gradient's own end tag, which is the first end tag shallower than innerDepth.
    int innerDepth = parser.getDepth() + 1;

    ArrayList<Float> offsets = new ArrayList<>(20);
    ArrayList<Integer> colors = new ArrayList<>(20);

    int depth;
    while ((depth = parser.next()) != XmlPullParser.END_DOCUMENT) {
      int currentDepth = parser.getDepth();
      if (currentDepth < innerDepth && depth == XmlPullParser.END_TAG) {
        break;
      }

      if (depth == XmlPullParser.START_TAG && currentDepth <= innerDepth) {
        String itemName = parser.getName();

        if (!itemName.equals("item")) {
          continue;
        }

        TypedArray attr = TypedArrayUtils.obtainAttributes(
                resources, theme, attrs, R.styleable.GradientColorItem);

        boolean hasStartColor = attr.hasValue(0);
        boolean hasStartOffset = attr.hasValue(1);

        // Every item needs both a color and an offset, otherwise parsing fails with the item's
        // position.
        if (!hasStartColor || !hasStartOffset) {
          String msg =
                  parser.getPositionDescription()
                          + ": <item> tag requires a 'color' attribute and a 'offset' attribute!";
          throw new XmlPullParserException(msg);
        }

        int angleColor = attr.getColor(0, 0);
        float xItemOffset = attr.getFloat(1, 0f);

        attr.recycle();

        colors.add(angleColor);
        offsets.add(xItemOffset);
      }
    }

    GradientStops stops = null;

    // Item children take priority. The start, center and end attributes are used only when there
    // are no items.
    if (colors.size() > 0) {
      stops = new GradientStops(colors, offsets);
    }

    if (stops == null) {
      if (hasCenter) {
        stops = new GradientStops(startColor, centerColor, endColor);
      } else {
        stops = new GradientStops(startColor, endColor);
      }
    }

    Shader shader = null;

    // Type 1 builds a radial gradient and 2 a sweep. 0 or any other value falls to the linear
    // case.
    switch (type) {
      case 1: {
        // A radial gradient needs a positive radius. The default of 0 throws when the attribute is
        // absent.
        if (gradientRadius <= 0.0f) {
          String msg = "<gradient> tag requires 'gradientRadius' attribute with radial type";
          throw new XmlPullParserException(msg);
        }
        // tile mode
        Shader.TileMode androidTileMode = Shader.TileMode.CLAMP;
        // tileMode 0 gives CLAMP, 1 REPEAT, 2 MIRROR, and any other value keeps CLAMP.
        switch (tileMode) {
          case 0:
            androidTileMode = Shader.TileMode.CLAMP;
            break;
          case 1:
            androidTileMode = Shader.TileMode.REPEAT;
            break;
          case 2:
            androidTileMode = Shader.TileMode.MIRROR;
            break;
        }

        shader =
                new RadialGradient(
                        cx, cy, gradientRadius, (int[]) stops.colors, (float[]) stops.offsets, androidTileMode);
        break;
      }

      case 2:
        shader = new SweepGradient(cx, cy, (int[]) stops.colors, (float[]) stops.offsets);
        break;

      default:
      case 0: {
        // tile mode
        Shader.TileMode androidTileMode        = Shader.TileMode.CLAMP;
        switch (tileMode) {
          case 0:
            androidTileMode = Shader.TileMode.CLAMP;
            break;
          case 1:
            androidTileMode = Shader.TileMode.REPEAT;
            break;
          case 2:
            androidTileMode = Shader.TileMode.MIRROR;
            break;
        }

        shader =
                new LinearGradient(
                        fx,
                        fy,
                        tx,
                        ty,
                        (int[]) stops.colors,
                        (float[]) stops.offsets,
                        androidTileMode);
        break;
      }
    }

    // Gradient instances carry a default color of 0 and no ColorStateList.
    return new EscPosWriter(shader, null, 0);
  }

  public boolean isStateful()
  {
    // A held shader always reports not stateful. Otherwise the answer comes from the list, and is
    // false when neither is set.
    if (colorShader == null) {
      ColorStateList localColorStateList = colorStateList;
      return (localColorStateList != null) && (localColorStateList.isStateful());
    }
    return false;
  }
}
