/*
 * Replacement back end for tests (see Backend, which starts it), material requests: the spare-part
 * list, a user's requests for spare parts ("materials": state "0" unprocessed, "1" processed) and
 * their history.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static server.Backend.*;

public class ModuleMaterials implements Backend.Module {
    private Backend b;

    public void register(Backend b) {
        this.b = b;
        b.on("findSpares", r -> ok(b.list("spares")));
        b.on("tblMaterSave", this::save);
        b.on("findTblMaters", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : b.where("materials", "user_id", r.user.getString("id")))
                out.add(0, new JSONObject(m.toString()).put("content", content(m.optString("spares")))); // newest first
            return ok(arr(out));
        });
    }

    private JSONObject save(Req r) throws Exception {
        String ids = r.value("sparesInventory");
        if (ids.isEmpty()) throw new Fail("请选择需要的材料后提交");
        content(ids);
        b.add("materials", obj("user_id", r.user.get("id"), "spares", ids, "apply_reason", r.value("reason"), "remarks", r.value("remarks"),
                "apply_time", now(), "accept_time", "", "state", "0"));
        return reply(0, "申请已提交，请等待处理", "");
    }

    /** The spare parts of a comma list of ids, as [{id, spares_model}]. */
    private JSONArray content(String ids) throws Exception {
        JSONArray out = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject s = need(b.byId("spares", id.trim()), "材料不存在：" + id);
            out.put(obj("id", s.get("id"), "spares_model", s.optString("spares_model")));
        }
        return out;
    }
}
