/*
 * Expands placeholders in a template from a list of name/value pairs. A lazily created singleton
 * holds a map from parameter names to regex placeholders, and the constructor adds three entries.
 * fillTemplate first swaps each mapped placeholder for its pair's value. It then formats the date
 * tokens it finds with the current time and, when a pair carries the date name, with that pair's
 * parsed date.
 */
package com.caldefen.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class PlaceholderFiller {
   public static volatile PlaceholderFiller instance;
   public static final byte[] keyTable = new byte[0];
   public static int decodeBase = 62;

   /**
    * Keys are parameter names and values are regular expressions, because fillTemplate passes each
    * value to replaceAll.
    */
   public final HashMap replacements = new HashMap();

   public PlaceholderFiller() {
      byte[] table = keyTable;
      byte first = table[33];
      String key = decodeString(first, first | 79, table[33]);
      table = keyTable;
      String value = decodeString(table[142], 145, table[40]);
      this.replacements.put(key, value);
      table = keyTable;
      first = table[33];
      key = decodeString(first, first, table[40]);
      table = keyTable;
      value = decodeString(table[142], 194, table[12]);
      this.replacements.put(key, value);
      table = keyTable;
      first = table[33];
      key = decodeString(first, first | 120, table[36]);
      table = keyTable;
      value = decodeString(table[142], 110, table[14]);
      this.replacements.put(key, value);
   }

   /**
    * The volatile field makes the fully built map visible to other threads once instance is
    * assigned, so the lock is taken only on the first calls.
    */
   public static PlaceholderFiller getInstance() {
      if (instance == null) {
         synchronized(PlaceholderFiller.class) {
            if (instance == null) {
               instance = new PlaceholderFiller();
            }
         }
      }

      return instance;
   }

   // Decodes an obfuscated string from the key table.
   public static String decodeString(int start, int offset, int length) {
      // This produces length + 10 bytes. The first is start + 36, and each later one adds the next
      // table entry plus one, reading from index 223 - offset onward. The hibyte constructor sets
      // each char's high byte to zero, so every char lies between 0 and 255.
      int current = start + 36;
      int index = 223 - offset;
      int size = length + 10;
      byte[] table = keyTable;
      byte[] out = new byte[size];
      int position = 0;

      int step;
      do {
         int next = position + 1;
         out[position] = (byte)current;
         if (next == size) {
            return (new String(out, 0)).intern();
         }

         step = table[index];
         ++index;
         position = next;
         current = current + step + 1;
      } while(true);
   }

   // Formats the date with the given pattern, falling back to the default pattern when it is blank or invalid.
   public static String formatDate(String pattern, String defaultPattern, Date date) {
      // An invalid defaultPattern throws IllegalArgumentException from this constructor, because
      // only the caller's pattern is guarded.
      SimpleDateFormat format = new SimpleDateFormat(defaultPattern, Locale.ENGLISH);
      boolean applied = false;

      // A null pattern throws NullPointerException here, while a blank pattern goes straight to
      // the default.
      if (!"".equals(pattern.trim())) {
         try {
            format.applyPattern(pattern);
            applied = true;
         } catch (IllegalArgumentException e) {
            // invalid pattern: the default pattern is used below
         }
      }

      if (!applied) {
         format.applyPattern(defaultPattern);
      }

      return format.format(date).intern();
   }

   public final String fillTemplate(String template, ArrayList params) {
      String result = template;
      Iterator iterator = params.iterator();
      NameValuePair datePair = null;

      while(iterator.hasNext()) {
         NameValuePair pair = (NameValuePair)iterator.next();
         String name = pair.getName();
         byte[] table = keyTable;
         String dateName = decodeString(table[33], -table[141], table[14]);
         // If several pairs carry the date name, the last one wins.
         if (dateName.equals(name)) {
            datePair = pair;
         }

         if (this.replacements.containsKey(name)) {
            String placeholder = (String)this.replacements.get(name);
            String value = pair.getValue();
            // Matcher.quoteReplacement keeps any $ or backslash in the value literal, but the
            // placeholder is read as a regex. Pairs apply in list order, so a value that contains
            // a later placeholder is replaced again.
            result = result.replaceAll(placeholder, Matcher.quoteReplacement(value));
         }
      }

      Matcher matcher = Pattern.compile(decodeString(keyTable[142], keyTable[163], keyTable[20] - 1)).matcher(result);

      // The matcher scans the text as it was before the loop, while each pass rewrites the first
      // remaining match in result. The k-th match found therefore supplies the format for the k-th
      // replacement, as long as formatted output never matches the regex itself.
      while(matcher.find()) {
         String pattern = matcher.group(2);
         // A fresh time is read for each match, so two tokens in one template can show different
         // instants.
         Date now = new Date(System.currentTimeMillis());
         byte[] table = keyTable;
         String regex = decodeString(table[142], table[163], table[20] - 1);
         table = keyTable;
         result = result.replaceFirst(regex, formatDate(pattern, decodeString(-table[70], 97, table[83]), now));
      }

      if (datePair != null) {
         Matcher dateMatcher = Pattern.compile(decodeString(keyTable[142], 219, keyTable[35])).matcher(result);

         while(dateMatcher.find()) {
            String pattern = dateMatcher.group(2);

            try {
               SimpleDateFormat parser = new SimpleDateFormat(decodeString(-keyTable[70], -keyTable[59], keyTable[83]), Locale.ENGLISH);
               // The same pair value is parsed for every token, so either all tokens are replaced
               // or, on ParseException, none are.
               Date date = parser.parse(datePair.getValue());
               result = result.replaceFirst(decodeString(keyTable[142], 219, keyTable[35]), formatDate(pattern, decodeString(-keyTable[70], keyTable[83], keyTable[33]), date));
            } catch (ParseException e) {
               decodeString(decodeBase & 0xf0, 133, keyTable[14]);
               decodeString(decodeBase & 0xf0, 133, keyTable[14]);
            }
         }
      }

      return result.intern();
   }
}
