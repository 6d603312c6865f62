package server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the server stand-in (see StandInServer): the "AI" of the real backend replaced by plain
 * rules. Everything is computed from the text it is given: the event type from keywords, the start
 * from a date / time written in the text (else the next full hour), the title from what is left,
 * advices from the event, chat replies from the message.
 */
final class EventAi {
    private EventAi() {
    }

    static final String CN = "[零一二两三四五六七八九十]{1,3}";
    private static final Pattern RELATIVE_DAY = Pattern.compile("大后天|后天|明天|明早|明晚|今天|今早|今晚|昨天|昨晚|前天");
    private static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2}|" + CN + ")月(\\d{1,2}|" + CN + ")[日号]");
    private static final Pattern WEEKDAY = Pattern.compile("(?<![早晚])(?:([上下])个?)?(?:周|星期|礼拜)([一二三四五六日天1-7])");
    private static final Pattern PERIOD = Pattern.compile("凌晨|早上|早晨|上午|中午|下午|傍晚|晚上|夜里");
    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2})[:：](\\d{2})");
    private static final Pattern HOUR = Pattern.compile("(\\d{1,2}|" + CN + ")\\s*[点时](?:\\s*(半|一刻|三刻|\\d{1,2}|" + CN + ")\\s*分?)?");
    private static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("M月d日 HH:mm");

    /** Keyword lists per EventType string; the first list with a hit gives the type. */
    private static final String[][] TYPES = {
            {"flight", "航班|登机|机票|飞机|起飞"},
            {"travel", "高铁|火车|动车|车次|出差|旅行|酒店|入住"},
            {"delivery", "快递|取件|包裹|驿站|丰巢"},
            {"verification", "验证码|校验码"},
            {"payment", "还款|缴费|账单|付款|支付|信用卡|房租|水电费"},
            {"medical", "医院|挂号|看病|体检|复诊|门诊|牙医"},
            {"meeting", "会议|开会|例会|周会|晨会|评审"},
            {"work", "面试|汇报|上班|加班|项目|报告"},
            {"call", "电话|回电|致电|打给"},
            {"dining", "吃饭|聚餐|午饭|晚饭|早饭|餐厅|饭局|请客"},
            {"exercise", "健身|跑步|游泳|瑜伽|运动|打球|锻炼"},
            {"entertainment", "电影|演出|演唱会|话剧|展览"},
            {"education", "上课|考试|课程|作业|培训|讲座"},
            {"social", "聚会|生日|婚礼|约会|见面|拜访"},
            {"family", "家长会|爸爸|妈妈|孩子|家人"},
            {"maintenance", "维修|保养|年检|修理"},
            {"beauty", "理发|美甲|美容|剪头"},
            {"finance", "理财|基金|股票|转账|工资"},
            {"appointment", "预约|约了"},
            {"alert", "预警|停电|停水|警告"},
            {"shopping", "购物|超市|商场|买"},
            {"reminder", "提醒|记得|别忘|截止"},
            {"task", "任务|提交|完成"},
    };

    /** A date / time found in a text. */
    static final class TimeHit {
        ZonedDateTime when;
        boolean dayFound;
        boolean hourFound;
        final List<String> pieces = new ArrayList<>();

        boolean found() {
            return dayFound || hourFound || !pieces.isEmpty();
        }
    }

    /** The result of reading a text. */
    static final class Parsed {
        boolean isEvent;
        String type;
        String keyword;
        String title;
        long start;
        String place;
        TimeHit time;
    }

    static Parsed parse(String text, ZoneId zone, long nowSec) {
        ZonedDateTime now = Instant.ofEpochSecond(nowSec).atZone(zone);
        Parsed p = new Parsed();
        p.time = findTime(text, now, null);
        for (String[] t : TYPES) {
            Matcher m = Pattern.compile(t[1]).matcher(text);
            if (m.find()) {
                p.type = t[0];
                p.keyword = m.group();
                break;
            }
        }
        // Plain rule: a text is about an event when it names a date / time or an event keyword.
        p.isEvent = p.time.found() || p.type != null;
        if (!p.isEvent) {
            p.type = "not_event";
        } else if (p.type == null) {
            p.type = "other";
        }
        ZonedDateTime start = p.time.when != null ? p.time.when
                : now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
        p.start = start.toEpochSecond();
        p.place = findPlace(text);
        String rest = text.replaceAll("(?:地点|地址)[：:]?[^\\s，。,]{2,20}", " ");
        for (String piece : p.time.pieces) {
            rest = rest.replace(piece, " ");
        }
        rest = rest.replaceAll("^[\\s，。,.！!？?：:、]*(?:请|提醒我|记得|别忘了)?", "")
                .replaceAll("[\\s，。,.！!？?：:、]+", " ").trim();
        p.title = rest.isEmpty() ? text.trim() : rest;
        if (p.title.length() > 30) {
            p.title = p.title.substring(0, 30);
        }
        return p;
    }

    /** Finds a day (today, 明天, 昨天, 5月3日, 周五, 上周五 ...) and a clock time (下午3点, 15:00 ...) in the text. */
    static TimeHit findTime(String text, ZonedDateTime now, ZonedDateTime base) {
        TimeHit hit = new TimeHit();
        LocalDate day = (base != null ? base : now).toLocalDate();
        String period = null;
        Matcher m = RELATIVE_DAY.matcher(text);
        if (m.find()) {
            String w = m.group();
            int offset = w.startsWith("大后") ? 3 : w.startsWith("后") ? 2 : w.startsWith("明") ? 1 : w.startsWith("昨") ? -1 : w.startsWith("前") ? -2 : 0;
            day = now.toLocalDate().plusDays(offset);
            if (w.endsWith("早")) period = "早上";
            if (w.endsWith("晚")) period = "晚上";
            hit.dayFound = true;
            hit.pieces.add(w.trim());
        } else if ((m = MONTH_DAY.matcher(text)).find()) {
            LocalDate d = LocalDate.of(now.getYear(), number(m.group(1)), number(m.group(2)));
            day = d.isBefore(now.toLocalDate()) ? d.plusYears(1) : d;
            hit.dayFound = true;
            hit.pieces.add(m.group().trim());
        } else if ((m = WEEKDAY.matcher(text)).find()) {
            String d = m.group(2);
            int dow = "日天".contains(d) ? 7 : Character.isDigit(d.charAt(0)) ? d.charAt(0) - '0' : number(d);
            LocalDate today = now.toLocalDate();
            day = m.group(1) != null
                    ? today.with(DayOfWeek.of(dow)).plusWeeks(m.group(1).equals("上") ? -1 : 1)
                    : today.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(dow)));
            hit.dayFound = true;
            hit.pieces.add(m.group().trim());
        }
        if ((m = PERIOD.matcher(text)).find()) {
            period = m.group();
            hit.pieces.add(m.group().trim());
        }
        int hour = -1;
        int minute = 0;
        if ((m = CLOCK.matcher(text)).find()) {
            hour = Integer.parseInt(m.group(1));
            minute = Integer.parseInt(m.group(2));
        } else if ((m = HOUR.matcher(text)).find()) {
            hour = number(m.group(1));
            String min = m.group(2);
            minute = min == null ? 0 : min.equals("半") ? 30 : min.equals("一刻") ? 15 : min.equals("三刻") ? 45 : number(min);
        }
        if (hour >= 0 && hour <= 24 && minute < 60) {
            hit.hourFound = true;
            hit.pieces.add(m.group().trim());
            if (period != null && hour < 12 && "下午傍晚晚上夜里".contains(period)) hour += 12;
            if ("中午".equals(period) && hour < 6) hour += 12;
            hour = hour % 24;
        } else if (period != null) {
            hour = switch (period) {
                case "凌晨" -> 5;
                case "早上", "早晨" -> 8;
                case "上午" -> 9;
                case "中午" -> 12;
                case "下午" -> 15;
                case "傍晚" -> 18;
                default -> 20;
            };
            minute = 0;
        } else if (hit.dayFound) {
            hour = base != null ? base.getHour() : 9;
            minute = base != null ? base.getMinute() : 0;
        }
        if (hour >= 0) {
            ZonedDateTime when = day.atTime(LocalTime.of(hour, minute)).atZone(now.getZone());
            // A bare clock time already past today means the afternoon (2点 at 10:00 is 14:00), else the next day.
            if (!hit.dayFound && base == null && !when.isAfter(now)) {
                when = period == null && hour < 12 && when.plusHours(12).isAfter(now) ? when.plusHours(12) : when.plusDays(1);
            }
            hit.when = when;
        }
        return hit;
    }

    static String findPlace(String text) {
        Matcher m = Pattern.compile("在([^\\s，。,.!！?？]{2,12}?)(?:开会|见面|吃饭|集合|举行|参加|面试|上课|碰头|等|取|办理)").matcher(text);
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?:地点|地址)[：:]?([^\\s，。,]{2,20})").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** Chinese or Arabic number up to 99. */
    static int number(String s) {
        if (s.chars().allMatch(Character::isDigit)) return Integer.parseInt(s);
        String digits = "零一二三四五六七八九";
        int ten = s.indexOf('十');
        if (ten < 0) return digit(s.charAt(0), digits);
        int high = ten == 0 ? 1 : digit(s.charAt(0), digits);
        int low = ten == s.length() - 1 ? 0 : digit(s.charAt(ten + 1), digits);
        return high * 10 + low;
    }

    private static int digit(char c, String digits) {
        return c == '两' ? 2 : Math.max(digits.indexOf(c), 0);
    }

    static String show(long epochSec, ZoneId zone) {
        return SHOW.format(Instant.ofEpochSecond(epochSec).atZone(zone));
    }

    static int importance(String type) {
        return switch (type) {
            case "flight" -> 9;
            case "medical", "payment" -> 8;
            case "meeting", "work", "travel" -> 7;
            case "education", "appointment" -> 6;
            case "verification", "not_event" -> 3;
            default -> 5;
        };
    }

    /** A tip that depends on the event type, or null. */
    private static String typeTip(String type) {
        return switch (type) {
            case "flight" -> "航班建议提前2小时到达机场，带好身份证件";
            case "travel" -> "出行前确认车次/订单信息，预留进站时间";
            case "payment" -> "确认账户余额充足，避免逾期";
            case "delivery" -> "记得带上取件码，留意驿站营业时间";
            case "medical" -> "带好医保卡和既往病历";
            case "meeting", "work" -> "提前整理好需要的材料";
            case "dining" -> "可以提前订位";
            case "exercise" -> "准备好运动装备并适当热身";
            default -> null;
        };
    }

    static List<Map<String, Object>> advices(String title, long start, String place, String type, int reminder, ZoneId zone) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(advice("提前准备", "「" + title + "」在" + show(start, zone) + "开始，建议提前" + reminder + "分钟做好准备",
                action("set_reminder", "提前" + reminder + "分钟提醒", Map.of("minutes", reminder))));
        if (place != null) {
            list.add(advice("前往" + place, "目的地：" + place + "，出发前查看路况",
                    action("navigate", "导航到" + place, Map.of("destination", place))));
        }
        String tip = typeTip(type);
        if (tip != null) {
            list.add(advice("小贴士", tip, null));
        }
        return list;
    }

    private static Map<String, Object> advice(String title, String content, Map<String, Object> action) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("title", title);
        a.put("content", content);
        a.put("actions", action == null ? List.of() : List.of(action));
        return a;
    }

    private static Map<String, Object> action(String type, String label, Map<String, Object> params) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("type", type);
        a.put("label", label);
        a.put("params", params);
        return a;
    }

    /** Changes an edit-mode chat message asks for. */
    static final class Edit {
        String title;
        String place;
        Long start;
        Integer reminder;
        final List<String> changes = new ArrayList<>();
    }

    static Edit edit(String message, String title, long start, ZoneId zone, long nowSec) {
        Edit e = new Edit();
        ZonedDateTime now = Instant.ofEpochSecond(nowSec).atZone(zone);
        ZonedDateTime base = Instant.ofEpochSecond(start).atZone(zone);
        Matcher m = Pattern.compile("(?:标题|名称|名字|改名)(?:改为|改成|换成|为|是|叫)?[：:]?[「“\"]?([^」”\"，。,]+)").matcher(message);
        if (m.find() && !m.group(1).isBlank()) {
            e.title = m.group(1).trim();
        }
        m = Pattern.compile("(?:地点|地方|位置)(?:改为|改成|换成|改到|在|是)?[：:]?([^，。,]+)").matcher(message);
        if (m.find() && !m.group(1).isBlank()) {
            e.place = m.group(1).trim();
        }
        m = Pattern.compile("提前(\\d{1,3}|" + CN + ")\\s*(分钟|小时)").matcher(message);
        if (m.find()) {
            e.reminder = number(m.group(1)) * (m.group(2).equals("小时") ? 60 : 1);
            e.changes.add("提前" + e.reminder + "分钟提醒");
        }
        String timeText = message;
        if (e.title != null) timeText = timeText.replace(e.title, "");
        if (e.place != null) timeText = timeText.replace(e.place, "");
        if (m.find(0)) timeText = timeText.replace(m.group(), "");
        TimeHit hit = findTime(timeText, now, base);
        if (hit.when != null && hit.when.toEpochSecond() != start) {
            e.start = hit.when.toEpochSecond();
            e.changes.add("时间改为" + show(e.start, zone));
        }
        if (e.title != null && !e.title.equals(title)) {
            e.changes.add("标题改为「" + e.title + "」");
        }
        if (e.place != null) {
            e.changes.add("地点改为" + e.place);
        }
        return e;
    }

    /** The reply to a plain chat message: quotes it and answers from the event. */
    static String reply(String message, String title, long start, String place, Integer reminder, ZoneId zone) {
        StringBuilder sb = new StringBuilder("你说：「").append(message).append("」。关于「").append(title)
                .append("」（").append(show(start, zone)).append(place != null ? "，" + place : "").append("）：");
        if (message.matches(".*(几点|什么时候|时间|哪天).*")) {
            sb.append("开始时间是").append(show(start, zone)).append("。");
        } else if (message.matches(".*(哪里|地点|在哪|地址).*")) {
            sb.append(place != null ? "地点是" + place + "。" : "还没有地点信息，可以在编辑模式里补充。");
        } else if (message.contains("提醒")) {
            sb.append(reminder != null ? "会在开始前" + reminder + "分钟提醒你。" : "目前没有设置提醒。");
        } else {
            sb.append("已记下。需要修改事件时可以切换到编辑模式。");
        }
        return sb.toString();
    }

    static List<String> suggestions(String title, long start, String place, Integer reminder, ZoneId zone) {
        List<String> list = new ArrayList<>();
        list.add("改到" + show(start + 3600, zone));
        list.add(place == null ? "补充「" + title + "」的地点" : "怎么去" + place);
        list.add("提前" + (reminder == null ? 30 : reminder * 2) + "分钟提醒我");
        return list;
    }
}
