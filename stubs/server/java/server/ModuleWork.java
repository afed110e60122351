/*
 * Replacement back end for tests (see Backend, which starts it): login, home counts,
 * offline download, inspection/maintenance tasks, fault reports, temporary repairs, repair orders.
 * Start: java ... server.Backend [port] [data.json]
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Backend.*;

public class ModuleWork implements Backend.Module {
    private static final List<Integer> OPEN = Arrays.asList(0, 1, 9); // order states a worker still acts on
    private Backend b;

    public void register(Backend b) {
        this.b = b;
        b.open("login", this::login);
        b.on("login/changePassword", r -> {
            if (!r.value("oldPwd").equals(r.user.optString("password"))) throw new Fail("旧密码错误");
            if (r.value("newPwd").isEmpty()) throw new Fail("新密码不能为空");
            r.user.put("password", r.value("newPwd"));
            b.tokens.values().removeIf(r.user.getString("id")::equals);
            return reply(0, "密码修改成功，请重新登录", "");
        });
        b.on("login/outLogin", r -> { b.tokens.remove(r.field("token")); return reply(0, "已退出登录", ""); });
        b.open("appVersion/getAppInfo", this::appInfo);
        b.on("tblTask/TaskCountNow", this::countNow);
        b.on("tblTask/TaskList", r -> ok(rows(r.user, r.value("type"))));
        b.on("tblTask/offlineDownload", r -> ok(rows(r.user, r.value("type"))));
        b.on("tblTask/getTaskById", this::taskById);
        b.on("tblTask/getEquipmentThresholdById", this::thresholdById);
        b.on("tblTask/saveEquipmentThreshol", this::saveThreshold);
        b.on("tblTask/saveWarrantyBill", this::saveWarrantyBill);
        b.on("tblTask/getExceptionRecordDetails", this::exceptionRecord);
        b.on("tblTask/getEquipmentbasById", r -> {
            JSONObject eq = need(b.byId("equipment", r.value("id")), "未找到该设备，请扫描正确的二维码");
            return ok(ModuleReports.record(b, r, eq).put("columns", new JSONObject(eq.toString()).put("equipment_name", eq.optString("name")).put("name", typeName(eq))));
        });
        b.on("repair/saveEmergencyRepair", r -> newOrder(r, r.value("content"), r.value("reportMan"), r.value("reportTel"),
                office(r.user.optString("office_id")), b.byId("equipment", r.value("equipmentId")), "", "", ""));
        b.on("repair/saveTempRepair", r -> newOrder(r, r.value("content"), r.value("reportMan"), r.value("reportTel"),
                r.value("reportOff").isEmpty() ? office(r.user.optString("office_id")) : office(r.value("reportOff")),
                null, r.value("building"), r.value("floor"), r.value("position")));
        b.on("repair/getBuilding", r -> okMsg(b.list("buildings")));
        b.on("repair/getFloor", r -> okMsg(arr(b.where("floors", "building_id", r.value("id")))));
        b.on("repair/getPosition", r -> okMsg(arr(b.where("positions", "floor_id", r.value("id")))));
        b.on("repair/getOffice", r -> okMsg(b.list("offices")));
        b.on("repair/getWarrantyEvent", r -> okMsg(b.list("events")));
        b.on("repair/getRepairList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : b.where("repairs", "report_user_id", r.user.getString("id"))) out.add(0, order(o)); // newest first
            return okMsg(arr(out));
        });
        b.on("repair/saveFeedback", r -> {
            JSONObject o = need(b.byId("repairs", r.value("id")), "报修单不存在");
            if (!r.user.getString("id").equals(o.optString("report_user_id"))) throw new Fail("只能反馈自己的报修");
            o.put("feedback_info", r.value("content")).put("satisfaction_degree", r.value("satisfaction_degree")).put("check_state", 7);
            return reply(0, "反馈成功", "");
        });
        b.on("tblTask/repairTaskStart", r -> {
            myOrder(r).put("check_state", 1).put("start_time", now());
            return reply(0, "已开始维修", "");
        });
        b.on("tblTask/repairTaskComplete", r -> {
            myOrder(r).put("check_state", 2).put("fault_analysis", r.value("faultAnalysis")).put("repair_img", b.saveImgs(r))
                    .put("repair_man", r.user.optString("name")).put("repair_time", now());
            return reply(0, "提交成功，维修已完成", "");
        });
        b.on("tblTask/repairTaskNotComplete", r -> {
            myOrder(r).put("check_state", 6).put("remarks", r.value("unfinishedCause"))
                    .put("repair_man", r.user.optString("name")).put("repair_time", now());
            return reply(0, "提交成功，已退回待分配", "");
        });
    }

    private JSONObject login(Req r) throws Exception {
        for (JSONObject u : b.where("users", "account", r.value("loginName"))) {
            if (!u.optString("password").equals(r.value("password"))) continue;
            String token = UUID.randomUUID().toString().replace("-", "");
            b.tokens.put(token, u.getString("id"));
            JSONObject c = new JSONObject(u.toString());
            c.remove("password");
            c.put("loginName", u.optString("account")).put("officeName", office(u.optString("office_id")))
                    .put("building_name", name("buildings", u.optString("buildId"), "building_name"))
                    .put("floor_name", name("floors", u.optString("floor_id"), "floor_name"))
                    .put("unit_name", b.db.optString("unit_name"));
            return ok(obj("token", token, "user", obj("columns", c)));
        }
        throw new Fail("用户名或密码错误");
    }

    /** The version record and the url of its package, which the server serves. */
    private JSONObject appInfo(Req r) throws Exception {
        JSONObject v = b.db.getJSONObject("appVersion");
        String path = "download/" + v.optString("file");
        Path f = Paths.get(b.dir, v.optString("file"));
        if (!b.files.containsKey(path))
            b.files.put(path, Files.isRegularFile(f) ? Files.readAllBytes(f) : ("stand-in package " + v.optString("appVersion")).getBytes());
        return reply(0, "", "").put("appVersion", v.get("appVersion")).put("content", v.optString("content"))
                .put("downloadApkUrl", r.base + path);
    }

    private JSONObject countNow(Req r) throws Exception {
        JSONObject u = r.user;
        String day = today(), until = LocalDate.now().plusDays(30).toString(); // contracts due within 30 days
        int inspections = 0, contracts = 0;
        for (JSONObject t : b.where("tasks", "type", "1"))
            if (u.getString("id").equals(t.optString("execute_user_id")) && t.optString("execute_start_time").startsWith(day) && !finished(t)) inspections++;
        for (JSONObject c : b.where("contracts", null, null)) {
            String d = c.optString("acceptanceTime").substring(0, 10); // yyyy-MM-dd of yyyy-MM-dd HH:mm:ss
            if (d.compareTo(day) >= 0 && d.compareTo(until) <= 0) contracts++;
        }
        return ok(obj("routingInspection", inspections, "repair", openOrders(u).size(), "contract", contracts,
                "menuHead", u.optString("menuHead"), "menuBody", u.optString("menuBody"), "menuMedical", u.optString("menuMedical")));
    }

    /** TaskList / offlineDownload rows of the user for a comma list of types ("2" = repair orders). */
    private JSONArray rows(JSONObject u, String types) throws Exception {
        JSONArray out = new JSONArray();
        for (String type : types.split(",")) {
            if (type.equals("2")) {
                for (JSONObject o : openOrders(u)) { JSONObject d = order(o); out.put(new JSONObject(d.toString()).put("taskDetail", new JSONArray().put(d))); }
                continue;
            }
            for (JSONObject t : b.where("tasks", "type", type)) {
                if (!u.getString("id").equals(t.optString("execute_user_id"))) continue;
                JSONObject row = new JSONObject(t.toString());
                row.remove("points");
                JSONArray pts = points(t);
                int done = 0;
                for (int i = 0; i < pts.length(); i++) if (!pts.getJSONObject(i).optString("log_time").isEmpty()) done++;
                int state = done == pts.length() && done > 0 ? 2 : t.optString("execute_end_time").compareTo(now()) < 0 ? 3 : done > 0 ? 1 : 0;
                out.put(row.put("count", pts.length()).put("state", state).put("taskDetail", pts)
                        .put("executeUserName", name("users", t.optString("execute_user_id"), "name")));
            }
        }
        return out;
    }

    private JSONObject taskById(Req r) throws Exception {
        if (r.value("type").equals("2")) return ok(new JSONArray().put(order(need(b.byId("repairs", r.value("id")), "维修单不存在"))));
        return ok(points(need(b.byId("tasks", r.value("id")), "任务不存在")));
    }

    private JSONArray points(JSONObject t) throws Exception {
        JSONArray pts = t.optJSONArray("points"), out = new JSONArray();
        for (int i = 0; pts != null && i < pts.length(); i++) {
            JSONObject p = pts.getJSONObject(i), eq = b.byId("equipment", p.optString("equipment_id")), log = log(p);
            JSONObject o = obj("id", p.get("id"), "route_id", t.optString("route_id"), "equipment_id", p.optString("equipment_id"),
                    "equipment_sequence", p.optString("equipment_sequence", String.valueOf(i + 1)),
                    "equipmentName", eq == null ? "" : eq.optString("name"), "equipmentThresho", eq == null ? JSONObject.NULL : equipmentThreshold(eq, null),
                    "log_time", "", "userName", "", "isException", 0, "exceptionStr", "");
            if (log != null) o.put("log_time", log.optString("log_time")).put("userName", log.optString("userName")).put("task_log_id", log.get("id"))
                    .put("isException", log.optString("exceptionStr").isEmpty() ? 0 : 1).put("exceptionStr", log.optString("exceptionStr"));
            if (t.optString("type").equals("7")) // a loss alarm's items are lost waste bags
                o.put("content", p.optString("content")).put("mwInfo_id", p.optString("mwInfo_id")).put("code_num", p.optString("code_num"))
                        .put("task_name", t.optString("task_name")).put("execute_user_id", t.optString("execute_user_id")).put("type", "7");
            out.put(o);
        }
        return out;
    }

    /** Every point of the task has a log. */
    private boolean finished(JSONObject t) throws Exception {
        JSONArray pts = t.optJSONArray("points");
        for (int i = 0; pts != null && i < pts.length(); i++) if (log(pts.getJSONObject(i)) == null) return false;
        return pts != null && pts.length() > 0;
    }

    private JSONObject log(JSONObject point) throws Exception {
        List<JSONObject> l = b.where("taskLogs", "point_id", point.optString("id"));
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The equipment's check items; with a log, each item's default_value is the recorded result. */
    private JSONObject equipmentThreshold(JSONObject eq, JSONObject log) throws Exception {
        JSONArray items = new JSONArray(type(eq).optJSONArray("threshold").toString());
        for (int i = 0; log != null && i < items.length(); i++) {
            String got = result(log.getJSONArray("results"), items.getJSONObject(i).optString("name_cn"));
            if (got != null) items.getJSONObject(i).put("default_value", got);
        }
        return obj("equipmentbase", obj("equipment_type_name", typeName(eq), "subsystem_equipment_no", eq.optString("subsystem_equipment_no"),
                "equipment_name", eq.optString("name")), "threshold", items);
    }

    /** By equipment id; a task log id (maintenance statistics) gives that record. */
    private JSONObject thresholdById(Req r) throws Exception {
        JSONObject eq = b.byId("equipment", r.value("id"));
        if (eq != null) return ok(equipmentThreshold(eq, null));
        JSONObject log = need(b.byId("taskLogs", r.value("id")), "未找到该设备");
        return ok(equipmentThreshold(need(b.byId("equipment", log.optString("equipment_id")), "未找到该设备"), log));
    }

    private JSONObject saveThreshold(Req r) throws Exception {
        JSONObject t = need(b.byId("tasks", r.value("taskId")), "任务不存在"), p = null;
        JSONArray pts = t.optJSONArray("points");
        for (int i = 0; pts != null && i < pts.length(); i++) {
            JSONObject x = pts.getJSONObject(i);
            if (x.optString("equipment_id").equals(r.value("equipmentId")) && (p == null || log(p) != null)) p = x;
        }
        need(p, "该设备不在此任务中");
        JSONArray res = results(r.value("threshols"));
        b.add("taskLogs", obj("task_id", t.get("id"), "point_id", p.get("id"), "equipment_id", r.value("equipmentId"),
                "user_id", r.user.get("id"), "userName", r.user.optString("name"), "log_time", r.value("logTime").isEmpty() ? now() : r.value("logTime"),
                "remarks", r.value("remarks"), "results", res, "imgs", b.saveImgs(r), "exceptionStr", String.join(",", abnormal(r.value("equipmentId"), res))));
        return reply(0, "保存成功", "");
    }

    private JSONObject saveWarrantyBill(Req r) throws Exception {
        JSONArray res = results(r.value("threshols"));
        List<String> bad = abnormal(r.value("equipmentId"), res), parts = new ArrayList<>();
        for (String n : bad) parts.add(n + "：" + result(res, n));
        String content = "巡检异常：" + (parts.isEmpty() ? "无" : String.join("，", parts)) + (r.value("remarks").isEmpty() ? "" : "；" + r.value("remarks"));
        return newOrder(r, content, r.user.optString("name"), r.user.optString("phone"), office(r.user.optString("office_id")),
                b.byId("equipment", r.value("equipmentId")), "", "", "");
    }

    /** By task log id; an equipment id (maintenance screen) gives its latest record. */
    private JSONObject exceptionRecord(Req r) throws Exception {
        JSONObject log = b.byId("taskLogs", r.value("id"));
        if (log == null) {
            List<JSONObject> l = b.where("taskLogs", "equipment_id", r.value("id"));
            log = need(l.isEmpty() ? null : l.get(l.size() - 1), "暂无异常记录");
        }
        JSONObject eq = b.byId("equipment", log.optString("equipment_id"));
        JSONArray imgs = new JSONArray(), details = new JSONArray(), res = log.getJSONArray("results");
        for (String u : log.optString("imgs").split(",")) if (!u.isEmpty()) {
            imgs.put(obj("img_url", u, "task_log_id", log.get("id")));
        }
        List<String> bad = Arrays.asList(log.optString("exceptionStr").split(","));
        for (int i = 0; i < res.length(); i++) {
            JSONObject x = res.getJSONObject(i);
            if (bad.contains(x.optString("target_name")))
                details.put(obj("target_name", x.optString("target_name"), "target_result", x.optString("target_result"), "task_log_id", log.get("id")));
        }
        return okMsg(obj("imgs", imgs, "inspectingPersonName", log.optString("userName"), "equipmentTypeName", eq == null ? "" : typeName(eq),
                "remarks", log.optString("remarks"), "exceptionDetails", details));
    }

    // ---- repair orders -------------------------------------------------------------------------

    /** A new, not yet assigned repair order (check_state 8) with the uploaded photos. */
    private JSONObject newOrder(Req r, String content, String man, String tel, String office, JSONObject eq,
                                String building, String floor, String position) throws Exception {
        if (content.replace(",", "").trim().isEmpty()) throw new Fail("请填写报修内容");
        if (eq != null) {
            building = name("buildings", eq.optString("building_id"), "building_name");
            floor = name("floors", eq.optString("floor_id"), "floor_name");
            position = name("positions", eq.optString("position_id"), "name");
        }
        JSONObject o = b.add("repairs", obj("content", content, "report_man", man, "report_tel", tel, "report_office", office,
                "report_user_id", r.user.get("id"), "report_time", now(), "building", building, "floor", floor, "position", position,
                "equipment_id", eq == null ? "" : eq.get("id"), "check_state", 8, "execute_user_id", "", "img_url", b.saveImgs(r),
                "repair_man", "", "repair_time", "", "repair_img", "", "fault_analysis", "", "remarks", "", "feedback_info", "",
                "satisfaction_degree", ""));
        o.put("repair_no", "BX" + today().replace("-", "") + String.format("%04d", o.getLong("id")));
        return reply(0, "保存成功", obj("id", o.get("id"), "repair_no", o.get("repair_no")));
    }

    private List<JSONObject> openOrders(JSONObject u) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : b.where("repairs", "execute_user_id", u.getString("id"))) if (OPEN.contains(o.optInt("check_state"))) out.add(o);
        return out;
    }

    /** An open order assigned to the caller. */
    private JSONObject myOrder(Req r) throws Exception {
        JSONObject o = need(b.byId("repairs", r.value("id")), "维修单不存在");
        if (!r.user.getString("id").equals(o.optString("execute_user_id"))) throw new Fail("该维修单未分配给您");
        if (!OPEN.contains(o.optInt("check_state"))) throw new Fail("该维修单已处理");
        return o;
    }

    /** An order with every field the list, detail and "my reports" screens read. */
    private JSONObject order(JSONObject o) throws Exception {
        JSONObject eq = b.byId("equipment", o.optString("equipment_id"));
        int cs = o.optInt("check_state");
        return new JSONObject(o.toString()).put("equipment_type_name", eq == null ? "" : typeName(eq)).put("report_img", o.optString("img_url"))
                .put("static", (cs == 2 || cs == 3) && o.optString("feedback_info").isEmpty() ? 1 : 0)
                .put("task_name", "维修单" + o.optString("repair_no")).put("count", 1).put("route_id", "")
                .put("execute_start_time", o.optString("alloc_time", o.optString("report_time"))).put("execute_end_time", o.optString("repair_time"))
                .put("state", cs == 1 ? 1 : cs == 2 || cs == 3 ? 2 : 0);
    }

    // ---- small lookups -------------------------------------------------------------------------

    private String name(String coll, String id, String key) throws Exception {
        JSONObject o = b.byId(coll, id);
        return o == null ? "" : o.optString(key);
    }

    private String office(String id) throws Exception { return name("offices", id, "name"); }

    private JSONObject type(JSONObject eq) throws Exception {
        JSONObject t = b.byId("equipmentTypes", eq.optString("type_id"));
        return t == null ? obj("name", "", "threshold", new JSONArray()) : t;
    }

    private String typeName(JSONObject eq) throws Exception { return type(eq).optString("name"); }

    private static JSONArray results(String text) {
        try { return new JSONArray(text); } catch (Exception e) { return new JSONArray(); }
    }

    private static String result(JSONArray res, String name) throws Exception {
        for (int i = 0; i < res.length(); i++) if (res.getJSONObject(i).optString("target_name").equals(name)) return res.getJSONObject(i).optString("target_result");
        return null;
    }

    /** Names of the results that are "异常" or outside their item's range "[min,max]". */
    private List<String> abnormal(String equipmentId, JSONArray res) throws Exception {
        JSONObject eq = b.byId("equipment", equipmentId);
        JSONArray items = eq == null ? new JSONArray() : type(eq).optJSONArray("threshold");
        List<String> bad = new ArrayList<>();
        for (int i = 0; i < res.length(); i++) {
            String n = res.getJSONObject(i).optString("target_name"), v = res.getJSONObject(i).optString("target_result").trim();
            boolean out = v.equals("异常");
            for (int j = 0; !out && j < items.length(); j++) {
                Matcher m = Pattern.compile("\\[(.*),(.*)]").matcher(items.getJSONObject(j).optString("default_value"));
                if (items.getJSONObject(j).optString("name_cn").equals(n) && m.matches() && v.matches("-?\\d+(\\.\\d+)?"))
                    out = Double.parseDouble(v) < bound(m.group(1), Double.NEGATIVE_INFINITY) || Double.parseDouble(v) > bound(m.group(2), Double.POSITIVE_INFINITY);
            }
            if (out) bad.add(n);
        }
        return bad;
    }

    private static double bound(String s, double none) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return none; }
    }
}
