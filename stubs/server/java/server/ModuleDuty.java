/*
 * Replacement back end for tests (see Backend, which starts it): real-time and stock
 * alarms, alarm task results, shift hand-over, feedback, satisfaction survey, contracts.
 * Alarm, loss and patrol tasks are ModuleWork's "tasks" records; their results are "taskLogs".
 * Start: java ... server.Backend [port] [data.json]
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.Backend.*;

public class ModuleDuty implements Backend.Module {
    private Backend b;

    public void register(Backend b) {
        this.b = b;
        b.on("alarmAsset", r -> page(r, b.where("alarms", "alarmConfirmStatus", "0")));
        b.on("ignoreAlarmAssetDetail", r -> {
            if (r.value("ignoreCause").trim().isEmpty()) throw new Fail("请填写忽略原因");
            openAlarm(r.value("id")).put("alarmConfirmStatus", "2").put("ignoreCause", r.value("ignoreCause"))
                    .put("confirm_user_id", r.user.get("id")).put("confirm_time", now());
            return reply(0, "已忽略该报警", "");
        });
        b.on("respondAlarmAssetDetail", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : b.where("offices", null, null)) {
                JSONArray people = new JSONArray();
                for (JSONObject u : b.where("users", "office_id", o.getString("id")))
                    people.put(obj("columns", obj("id", u.get("id"), "office_id", o.get("id"), "name", u.optString("name"))));
                out.put(new JSONObject().put(o.optString("name"), people));
            }
            return ok(out);
        });
        b.on("respSucAssetDetail", r -> {
            JSONObject a = openAlarm(r.value("Id"));
            List<String> ids = users(r.value("userIds"), "请选择负责人");
            a.put("alarmConfirmStatus", "1").put("responders", String.join(",", ids))
                    .put("confirm_user_id", r.user.get("id")).put("confirm_time", now());
            return reply(0, "已响应该报警", "");
        });
        b.on("alarmSpares", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : b.where("spareLimits", null, null)) {
                JSONObject s = b.byId("spares", l.optString("spares_id"));
                if (s != null && s.optInt("stock") <= l.optInt("alarmNumber"))
                    rows.add(new JSONObject(l.toString()).put("sparesModel", s.optString("spares_model")).put("sparesNumber", s.optInt("stock")));
            }
            return page(r, rows);
        });
        b.on("alarmDetail/saveAlarmDetail", this::saveAlarmDetail);
        b.on("alarmMw/saveAlarmDetailResult", this::lossResult);
        b.on("options", this::options);
        b.on("findHandOvers", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : b.where("users", null, null))
                if (!u.get("id").equals(r.user.get("id")))
                    out.put(obj("columns", obj("id", u.get("id"), "name", u.optString("name"), "officeName", office(u))));
            return ok(out);
        });
        b.on("handOverSave", this::handOverSave);
        b.on("findHandOverInfo", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject h : b.where("handovers", "state", "0"))
                if (Arrays.asList(h.optString("unreceived").split(",")).contains(r.user.getString("id"))) out.put(obj("columns", h));
            return ok(out);
        });
        b.on("ok", r -> {
            List<JSONObject> l = b.where("handovers", "number", r.value("taskNumber"));
            JSONObject h = need(l.isEmpty() ? null : l.get(0), "交班记录不存在");
            List<String> left = new ArrayList<>(Arrays.asList(h.optString("unreceived").split(",")));
            if (!left.remove(r.user.getString("id"))) throw new Fail("您不是该班的接班人或已接班");
            h.put("unreceived", String.join(",", left)).put("state", left.isEmpty() ? "1" : "0")
                    .put("update_by", r.user.get("id")).put("update_date", System.currentTimeMillis());
            return reply(0, "接班成功", "");
        });
        b.on("feedBackRecord", r -> {
            if (r.value("title").trim().isEmpty() || r.value("content").trim().isEmpty()) throw new Fail("请输入标题和反馈内容");
            long t = System.currentTimeMillis();
            b.add("feedbacks", obj("user_id", r.user.get("id"), "title", r.value("title"), "content", r.value("content"), "image", "",
                    "state", "0", "create_date", t, "update_date", t));
            return reply(0, "保存成功", "");
        });
        b.on("findAllFeedBackRecord", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : b.where("feedbacks", "user_id", r.user.getString("id"))) {
                JSONArray names = f.names(), values = new JSONArray();
                for (int i = 0; i < names.length(); i++) values.put(f.get(names.getString(i)));
                out.put(obj("columns", obj("state", f.optString("state")), "columnNames", names, "columnValues", values));
            }
            return ok(out);
        });
        b.on("findProjectAndLevel", r -> {
            JSONArray items = new JSONArray(), levels = new JSONArray();
            for (JSONObject i : b.where("surveyItems", null, null)) items.put(obj("columns", i));
            for (JSONObject l : b.where("surveyLevels", null, null)) levels.put(obj("columns", l));
            return ok(new JSONArray().put(items).put(levels));
        });
        b.on("tblCsrInfoSave", this::surveySave);
        b.on("contractInfo", r -> {
            List<JSONObject> l = b.where("contracts", null, null);
            l.sort((x, y) -> x.optString("acceptanceTime").compareTo(y.optString("acceptanceTime")));
            return ok(arr(l));
        });
    }

    /** One page (pageNo from 1, pageSize rows) of rows, newest first, with totalPage; all rows without a pageSize. */
    private JSONObject page(Req r, List<JSONObject> rows) throws Exception {
        rows.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        int size = r.value("pageSize").isEmpty() ? Math.max(rows.size(), 1) : Integer.parseInt(r.value("pageSize"));
        int no = r.value("pageNo").isEmpty() ? 1 : Integer.parseInt(r.value("pageNo"));
        int from = Math.min(rows.size(), (no - 1) * size), to = Math.min(rows.size(), from + size);
        return ok(arr(rows.subList(from, to))).put("totalPage", (rows.size() + size - 1) / size);
    }

    private JSONObject openAlarm(String id) throws Exception {
        JSONObject a = need(b.byId("alarms", id), "报警不存在");
        if (!a.optString("alarmConfirmStatus").equals("0")) throw new Fail("该报警已处理");
        return a;
    }

    /** An equipment alarm task handled: its first item not yet handled gets the record. */
    private JSONObject saveAlarmDetail(Req r) throws Exception {
        if (r.value("alarmLocaleRemark").trim().isEmpty()) throw new Fail("请输入现场情况");
        JSONObject t = need(b.byId("tasks", r.value("id")), "任务不存在");
        JSONArray pts = t.optJSONArray("points");
        for (int i = 0; pts != null && i < pts.length(); i++) {
            JSONObject p = pts.getJSONObject(i);
            if (b.where("taskLogs", "point_id", p.optString("id")).isEmpty()) {
                log(r, t, p);
                return reply(0, "保存成功", "");
            }
        }
        throw new Fail("该报警任务已处理");
    }

    /** A loss alarm item (taskId = the item's id) found ("1") or confirmed lost ("0"). */
    private JSONObject lossResult(Req r) throws Exception {
        if (r.value("alarmLocaleRemark").trim().isEmpty()) throw new Fail("请输入现场情况");
        if (!Arrays.asList("0", "1").contains(r.value("alarmMwResult"))) throw new Fail("请选择报警结果");
        for (JSONObject t : b.where("tasks", "type", "7")) {
            JSONArray pts = t.optJSONArray("points");
            for (int i = 0; pts != null && i < pts.length(); i++) {
                JSONObject p = pts.getJSONObject(i);
                if (!p.optString("id").equals(r.value("taskId"))) continue;
                if (!b.where("taskLogs", "point_id", p.optString("id")).isEmpty()) throw new Fail("该报警已处理");
                log(r, t, p).put("alarmMwResult", r.value("alarmMwResult"));
                return reply(0, "保存成功", "");
            }
        }
        throw new Fail("报警不存在");
    }

    private JSONObject log(Req r, JSONObject t, JSONObject p) throws Exception {
        return b.add("taskLogs", obj("task_id", t.get("id"), "point_id", p.get("id"), "equipment_id", p.optString("equipment_id"),
                "user_id", r.user.get("id"), "userName", r.user.optString("name"), "log_time", r.value("logTime").isEmpty() ? now() : r.value("logTime"),
                "remarks", r.value("alarmSolveRemark"), "situation", r.value("alarmLocaleRemark"), "results", new JSONArray(),
                "imgs", b.saveImgs(r), "exceptionStr", ""));
    }

    /** The hand-over form; while the user's last hand-over waits to be taken over, only its content and successors. */
    private JSONObject options(Req r) throws Exception {
        JSONArray opts = new JSONArray();
        for (JSONObject o : b.where("handoverOptions", null, null)) opts.put(obj("value", o.get("value"), "label", o.optString("label")));
        for (JSONObject h : b.where("handovers", "create_by", r.user.getString("id"))) {
            if (!h.optString("state").equals("0")) continue;
            List<String> names = new ArrayList<>();
            for (String id : h.optString("recipient").split(",")) names.add(b.byId("users", id).optString("name"));
            return ok(obj("yes_no", "0", "information", h.optString("handover_content"), "options", opts.toString(), "successor", String.join(",", names)));
        }
        return ok(obj("yes_no", "1", "information", "", "options", opts.toString(), "successor", ""));
    }

    private JSONObject handOverSave(Req r) throws Exception {
        List<String> ids = users(r.value("recipient"), "请选择接班人");
        if (r.value("handoverContent").trim().isEmpty()) throw new Fail("请选择交班内容");
        long t = System.currentTimeMillis();
        b.add("handovers", obj("number", r.value("number").isEmpty() ? String.valueOf(t) : r.value("number"), "create_by", r.user.get("id"),
                "create_date", t, "del_flag", "0", "handover", r.user.optString("name"), "handover_content", r.value("handoverContent"),
                "recipient", String.join(",", ids), "state", "0", "unreceived", String.join(",", ids), "update_by", r.user.get("id"),
                "update_date", t, "remarks", r.value("remarks")));
        return reply(0, "交接成功", "");
    }

    /** Keeps the grades by item ("data": {"item value": grade}); every item must be graded. */
    private JSONObject surveySave(Req r) throws Exception {
        JSONObject grades;
        try { grades = new JSONObject(r.value("data")); } catch (Exception e) { throw new Fail("请为每一项打分"); }
        for (JSONObject i : b.where("surveyItems", null, null))
            if (grades.optInt(i.optString("value")) <= 0) throw new Fail("请为每一项打分");
        b.add("surveys", obj("user_id", r.user.get("id"), "number", r.value("number"), "time", now(), "grades", grades,
                "satisfied", r.value("satisfied"), "unqualified", r.value("unqualified"), "dissatisfiedContent", r.value("dissatisfiedContent"),
                "waterSavingSuggestion", r.value("waterSavingSuggestion"), "electricitySavingSuggestion", r.value("electricitySavingSuggestion")));
        return reply(0, "提交成功", "");
    }

    /** The known user ids of a comma list ("5,9," too); none fails with msg. */
    private List<String> users(String csv, String msg) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String id : csv.split(",")) if (b.byId("users", id.trim()) != null) ids.add(id.trim());
        if (ids.isEmpty()) throw new Fail(msg);
        return ids;
    }

    private String office(JSONObject u) throws Exception {
        JSONObject o = b.byId("offices", u.optString("office_id"));
        return o == null ? "" : o.optString("name");
    }
}
