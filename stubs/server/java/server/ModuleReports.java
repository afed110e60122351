/*
 * Replacement back end for tests (see Backend, which starts it): statistics (inspection,
 * repair, maintenance, repair reports), the teams of the team picker, repair-report assignment,
 * the equipment record and the app's error log (phoneserver.aspx, method apploghelper).
 * Figures are counted from the "tasks"/"taskLogs"/"repairs" records; the photos under photos/ beside
 * the data file are served by Backend as they lie.
 * Teams (tblTask/getOfficeData): a group is an office with users, id "o" + office id; its children
 * are the users, id = user id. A team id given back (allocate's uids, getStatisData's officeId)
 * means every user of that office.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.Backend.*;

public class ModuleReports implements Backend.Module {
    /** check_state names as the app's lists show them. */
    private static final String[] STATES = {"未处理", "维修中", "维修完成", "已验收", "验收未通过", "已忽略",
            "未完成,待分配", "已反馈", "未分配", "已分配", "已退单，待分配"};
    private static final List<Integer> DONE = Arrays.asList(2, 3, 7), UNALLOC = Arrays.asList(6, 8, 10), OPEN = Arrays.asList(0, 1, 9);
    private static final int IGNORED = 5;
    private Backend b;

    public void register(Backend b) {
        this.b = b;
        b.on("tblTask/getWeekData", r -> week(inspections("")));
        b.on("tblTask/getMonthData", r -> ok(year(inspections(""))));
        b.on("repair/getWeekData", r -> week(reports("")));
        b.on("repair/getMonthData", r -> ok(year(reports(""))));
        b.on("tblTask/TaskCountMonth", this::countMonth);
        b.on("tblTask/getOfficeData", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : b.where("offices", null, null)) {
                JSONArray childs = new JSONArray();
                for (JSONObject u : b.where("users", "office_id", o.getString("id"))) childs.put(obj("id", u.get("id"), "name", u.optString("name")));
                if (childs.length() > 0) out.put(obj("id", "o" + o.get("id"), "name", o.optString("name"), "childs", childs));
            }
            return ok(obj("officeList", out));
        });
        // Inspection figures of a team or user (officeId, "" = all) between startTime and endTime:
        // asked by XJBanZuFragment, fields each sent through SendUtil.send like repair/getStatisData.
        b.on("tblTask/getStatisData", r -> ok(figure(inspections(text(r.field("officeId"))), text(r.field("startTime")), text(r.field("endTime")))));
        b.on("repair/getStatisType", r -> ok(obj("statisList", b.list("repairTypes"))));
        b.on("repair/getStatisData", r -> ok(figure(reports(text(r.field("statisType"))), text(r.field("startTime")), text(r.field("endTime")))));
        b.on("repair/unAllocList", r -> ok(reportList(o -> UNALLOC.contains(o.optInt("check_state")))));
        b.on("repair/allocedList", r -> ok(reportList(o -> !o.optString("execute_user_id").isEmpty()
                && !UNALLOC.contains(o.optInt("check_state")) && o.optInt("check_state") != IGNORED)));
        b.on("repair/ignoreList", r -> ok(reportList(o -> o.optInt("check_state") == IGNORED)));
        b.on("repair/getRepairDetail", r -> ok(detail(r.field("id")).put("statisList", b.list("repairTypes"))));
        b.on("repair/getRepairAllocDetail", r -> {
            JSONObject o = report(r.field("id")), u = b.byId("users", o.optString("execute_user_id"));
            JSONObject office = u == null ? null : b.byId("offices", u.optString("office_id"));
            List<JSONObject> type = b.where("repairTypes", "val", o.optString("statis_type"));
            return ok(detail(r.field("id")).put("repairOffice", office == null ? "" : office.optString("name"))
                    .put("allocTime", millis(o.optString("alloc_time", o.optString("report_time")))).put("repairMan", u == null ? "" : u.optString("name"))
                    .put("statisType", type.isEmpty() ? "" : type.get(0).optString("lab")));
        });
        b.on("repair/getRepairIgnoreDetail", r -> ok(detail(r.field("id")).put("remarks", report(r.field("id")).optString("remarks"))));
        b.on("repair/allocate", this::allocate);
        b.on("repair/ignoreRepair", r -> {
            JSONObject o = unallocated(r.field("id"));
            if (text(r.field("remarks")).trim().isEmpty()) throw new Fail("请输入忽略原因");
            o.put("check_state", IGNORED).put("remarks", r.field("remarks")).put("ignore_time", now());
            return reply(0, "已忽略该报修", "");
        });
        b.open("phoneserver.aspx", r -> {
            if (!"apploghelper".equals(r.fields.get("method"))) throw new Fail("未知的method");
            b.add("appLogs", obj("log", r.fields.get("log"), "time", now()));
            return ok("");
        });
    }

    // ---- counting ------------------------------------------------------------------------------

    /** Inspection tasks (type 1) of a team/user ("" = all) as {start time, "1" when every point is logged}. */
    private List<String[]> inspections(String team) throws Exception {
        List<String> who = team.isEmpty() ? null : members(team);
        List<String[]> out = new ArrayList<>();
        for (JSONObject t : b.where("tasks", "type", "1")) {
            if (who != null && !who.contains(t.optString("execute_user_id"))) continue;
            JSONArray pts = t.optJSONArray("points");
            boolean done = pts != null && pts.length() > 0;
            for (int i = 0; done && i < pts.length(); i++) done = !b.where("taskLogs", "point_id", pts.getJSONObject(i).optString("id")).isEmpty();
            out.add(new String[]{t.optString("execute_start_time"), done ? "1" : "0"});
        }
        return out;
    }

    /** Repair reports of a repair type ("" = all) as {report time, "1" when repaired}. */
    private List<String[]> reports(String type) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (JSONObject o : b.where("repairs", null, null))
            if (type.isEmpty() || type.equals(o.optString("statis_type")))
                out.add(new String[]{o.optString("report_time"), DONE.contains(o.optInt("check_state")) ? "1" : "0"});
        return out;
    }

    /** total/completed/uncompleted/completeRate of the records from "from" to "to" (prefixes of a time, both inclusive). */
    private static JSONObject figure(List<String[]> recs, String from, String to) throws Exception {
        int total = 0, done = 0;
        for (String[] x : recs) {
            String t = x[0].length() > to.length() ? x[0].substring(0, to.length()) : x[0];
            if (x[0].compareTo(from) >= 0 && t.compareTo(to) <= 0) { total++; if (x[1].equals("1")) done++; }
        }
        return obj("total", total, "completed", done, "uncompleted", total - done, "completeRate", (total == 0 ? 0 : done * 100 / total) + "%");
    }

    /** Each day of this week (Monday first), plus this month and today. */
    private static JSONObject week(List<String[]> recs) throws Exception {
        JSONArray data = new JSONArray(), times = new JSONArray();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            String d = monday.plusDays(i).toString();
            data.put(figure(recs, d, d).put("time", d.substring(5)));
            times.put(d.substring(5));
        }
        String month = today().substring(0, 7);
        return ok(obj("chart", obj("data", data, "times", times), "month", figure(recs, month, month), "day", figure(recs, today(), today())));
    }

    /** Each month of this year up to this one. */
    private static JSONObject year(List<String[]> recs) throws Exception {
        JSONArray data = new JSONArray(), times = new JSONArray();
        for (int m = 1; m <= LocalDate.now().getMonthValue(); m++) {
            String ym = String.format("%d-%02d", LocalDate.now().getYear(), m);
            data.put(figure(recs, ym, ym).put("time", m + "月"));
            times.put(m + "月");
        }
        return obj("data", data, "times", times);
    }

    /** type 2: repair orders per month and the ten latest; type 3: maintenance tasks per month and the ten latest abnormal results. */
    private JSONObject countMonth(Req r) throws Exception {
        boolean repair = r.value("type").equals("2");
        List<String> times = new ArrayList<>();
        List<JSONObject> latest = new ArrayList<>();
        if (repair) {
            for (JSONObject o : b.where("repairs", null, null)) {
                times.add(o.optString("report_time"));
                latest.add(obj("check_state_name", STATES[o.optInt("check_state")], "task_id", o.get("id"),
                        "check_state", String.valueOf(o.optInt("check_state")), "log_time", o.optString("report_time")));
            }
        } else {
            for (JSONObject t : b.where("tasks", "type", r.value("type"))) times.add(t.optString("execute_start_time"));
            for (JSONObject log : b.where("taskLogs", null, null)) {
                JSONObject t = b.byId("tasks", log.optString("task_id"));
                if (t == null || !t.optString("type").equals(r.value("type")) || log.optString("exceptionStr").isEmpty()) continue;
                JSONArray res = log.getJSONArray("results");
                for (int i = 0; i < res.length(); i++)
                    if (Arrays.asList(log.optString("exceptionStr").split(",")).contains(res.getJSONObject(i).optString("target_name")))
                        latest.add(obj("target_name", res.getJSONObject(i).optString("target_name"), "target_result", res.getJSONObject(i).optString("target_result"),
                                "task_log_id", log.get("id"), "log_time", log.optString("log_time")));
            }
        }
        JSONArray months = new JSONArray();
        for (int m = 1; m <= LocalDate.now().getMonthValue(); m++) {
            String ym = String.format("%d-%02d", LocalDate.now().getYear(), m);
            int n = 0;
            for (String t : times) if (t.startsWith(ym)) n++;
            months.put(obj("taskNum", n, "MONTH", String.format("%02d", m)));
        }
        latest.sort((x, y) -> y.optString("log_time").compareTo(x.optString("log_time")));
        return ok(obj("TaskCountMonthy", months, "latelyTenabnormal", arr(latest.subList(0, Math.min(10, latest.size())))));
    }

    // ---- repair reports ------------------------------------------------------------------------

    private JSONArray reportList(java.util.function.Predicate<JSONObject> which) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : b.where("repairs", null, null))
            if (which.test(o)) out.add(obj("id", o.get("id"), "content", o.optString("content"), "reportTime", o.optString("report_time")));
        out.sort((x, y) -> y.optString("reportTime").compareTo(x.optString("reportTime")));
        return arr(out);
    }

    private JSONObject report(String id) throws Exception { return need(b.byId("repairs", id), "报修单不存在"); }

    private JSONObject unallocated(String id) throws Exception {
        JSONObject o = report(id);
        if (!UNALLOC.contains(o.optInt("check_state"))) throw new Fail("该报修已处理");
        return o;
    }

    private JSONObject detail(String id) throws Exception {
        JSONObject o = report(id);
        return obj("reportMan", o.optString("report_man"), "reportPosition", o.optString("building") + o.optString("floor") + o.optString("position"),
                "reportTime", millis(o.optString("report_time")), "repairNo", o.optString("repair_no"), "content", o.optString("content"),
                "imgUrls", o.optString("img_url"));
    }

    /** The order goes to the named user, or for a team to its member with the fewest open orders. */
    private JSONObject allocate(Req r) throws Exception {
        JSONObject o = unallocated(r.field("repId"));
        String type = text(r.field("statisType"));
        if (b.where("repairTypes", "val", type).isEmpty()) throw new Fail("请选择维修类型");
        String pick = null;
        int least = Integer.MAX_VALUE;
        for (String id : text(r.field("uids")).split(","))
            for (String uid : members(id)) {
                int open = 0;
                for (JSONObject x : b.where("repairs", "execute_user_id", uid)) if (OPEN.contains(x.optInt("check_state"))) open++;
                if (open < least) { least = open; pick = uid; }
            }
        need(pick, "请选择维修人员");
        o.put("execute_user_id", pick).put("check_state", 9).put("statis_type", type).put("alloc_time", now());
        return reply(0, "分配成功", "");
    }

    // ---- equipment record ----------------------------------------------------------------------

    /** tblTask/getEquipmentbasById's record of an equipment as columnNames/columnValues; photo urls absolute. */
    public static JSONObject record(Backend b, Req r, JSONObject eq) throws Exception {
        List<JSONObject> extra = b.where("equipmentRecords", "equipment_id", eq.optString("id"));
        JSONObject x = extra.isEmpty() ? new JSONObject() : extra.get(0), pos = b.byId("positions", eq.optString("position_id"));
        JSONObject building = b.byId("buildings", eq.optString("building_id")), floor = b.byId("floors", eq.optString("floor_id"));
        StringBuilder urls = new StringBuilder();
        for (String p : x.optString("url_img").split(",")) if (!p.isEmpty()) urls.append(urls.length() > 0 ? "," : "").append(r.base).append(p);
        JSONObject c = obj("name", eq.optString("name"), "subsystem_equipment", eq.optString("subsystem_equipment_no"),
                "buliding_name", building == null ? "" : building.optString("building_name"), "floor_no", floor == null ? "" : floor.optString("floor_name"),
                "position", pos == null ? "" : pos.optString("name"), "url_img", urls.toString());
        for (String k : new String[]{"factory_id", "interface_name", "area_type", "model_id", "charge_person", "charge_person_tel", "position_descrition"})
            c.put(k, x.optString(k));
        JSONArray names = new JSONArray(), values = new JSONArray();
        for (String k : c.keySet()) { names.put(k); values.put(c.get(k)); }
        return obj("columnNames", names, "columnValues", values);
    }

    // ---- small helpers -------------------------------------------------------------------------

    /** User ids of a team id ("o" + office id) or of a user id. */
    private List<String> members(String id) throws Exception {
        List<String> out = new ArrayList<>();
        if (id.startsWith("o")) for (JSONObject u : b.where("users", "office_id", id.substring(1))) out.add(u.getString("id"));
        else if (b.byId("users", id) != null) out.add(id);
        return out;
    }

    private static String text(String s) { return s == null ? "" : s; }

    private static long millis(String time) throws Exception { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime(); }
}
