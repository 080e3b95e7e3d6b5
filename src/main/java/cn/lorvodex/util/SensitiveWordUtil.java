/*
 * Masks listed words in text. The word list is read once from a classpath resource under a lock,
 * with lines trimmed and blank lines skipped. It is then sorted longest first and reused on every
 * later call.
 */
package cn.lorvodex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词过滤，词表为 sensitive_words.txt，每行一个词
 */
public class SensitiveWordUtil {
    private static List<String> words;

    private static synchronized List<String> words() {
        if (words == null) {
            words = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    SensitiveWordUtil.class.getResourceAsStream("/sensitive_words.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) words.add(line.trim());
                }
            } catch (IOException e) {
                // A read error keeps the words read so far. That partial list is still sorted and
                // is never reloaded.
                e.printStackTrace();
            }
            // 长词优先，短词不会拆开长词
            words.sort((a, b) -> b.length() - a.length());
        }
        return words;
    }

    /**
     * 文本中的每个敏感词替换为与其字数相同个数的 replaceChar
     */
    public static String replaceSensitiveWord(String text, String replaceChar) {
        for (String word : words()) {
            StringBuilder mask = new StringBuilder();
            for (int i = 0; i < word.length(); i++) mask.append(replaceChar);
            // Every literal occurrence is replaced. With "*" and the words "abc" and "ab", "abcd"
            // becomes "***d"; handling "ab" first would leave "**cd".
            text = text.replace(word, mask);
        }
        return text;
    }
}
