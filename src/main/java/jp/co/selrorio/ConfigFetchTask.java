/*
 * Turns the ad config response into loads on the spot's views and schedules the next request. The
 * JSON "interval" sets the delay. Each entry of the "ad" array goes to the view at the same index,
 * as inline HTML under "data" with the top-level "domain" as its base URL, or otherwise as a "url"
 * to load. Any failure, or a view with no entry, marks the result not ok, and that dismisses the
 * chain's dialog.
 */
package jp.co.selrorio;

import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

class ConfigFetchTask extends HttpFetchTask {
  final AdSpot spot;

  ConfigFetchTask(AdSpot spot, HttpRequestBase httpRequest) {
    super(spot, httpRequest);
    this.spot = spot;
  }

  @Override
  protected void onPostExecute(Object result) {
    // Super behavior
    super.onPostExecute(result);

    // 表示可否フラグ
    boolean ok = true;
    // リトライまでの時間
    long interval = 60 * 1000;

    if (result instanceof String) {
      try {
        JSONObject jsonObject = new JSONObject((String) result);

        // 次回リクエストまでの間隔
        interval = jsonObject.getLong("interval");

        // コードのみの表示、ベースURL指定、URL表示を判定
        if (jsonObject.has("ad")) {
          JSONArray jsonArray = jsonObject.getJSONArray("ad");

          // 各Viewのロジックを実行
          for (int i = 0; i < spot.views.size(); i++) {
            AdView spotView = (AdView) spot.views.get(i);

            // 参照先がある場合
            if (jsonArray.length() > i) {
              JSONObject source = jsonArray.getJSONObject(i);

              // コードのみ
              if (source.has("data")) {
                String html = source.getString("data");
                String baseUrl = null;
                if (jsonObject.has("domain")) {
                  baseUrl = jsonObject.getString("domain");
                }

                spotView.loadHtml(html, baseUrl);
              }
              // URLを読み込む
              else {
                String url = source.getString("url");

                spotView.loadUrl(url);
              }
            }
            // もし参照先がない場合、非表示
            else {
              // Views past the end of the array keep their old content, and a single shortfall is
              // enough to dismiss the dialog.
              ok = false;
            }
          }
        }
      } catch (Exception ex) {
        Log.e("HttpRequest" + this.spot.tag, "Entity", ex);
        interval = 60 * 1000;
        ok = false;
      }
    } else {
      ok = false;
    }

    // request()を再実行可能にする
    this.spot.fetchTask = null;
    // 次回リクエストの時間指標を定義
    if (interval > 0) {
      spot.nextRequestTime = System.currentTimeMillis() + interval;
      spot.scheduleRequest(interval);
    } else {
      spot.nextRequestTime = -1;
    }
    // 親の表示可能フラグを更新
    this.spot.parent.applyVisibility(interval >= 0);
    // オブジェクト作成に失敗した場合、非表示
    if (ok == false) {
      this.spot.parent.dismissDialog();
    }
  }
}
