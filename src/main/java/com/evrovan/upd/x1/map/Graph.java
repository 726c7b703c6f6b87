package com.evrovan.upd.x1.map;

import java.util.ArrayList;
import java.util.List;

/**
 * 无向图，dfs()按深度优先求出所有连通分量（单个顶点也是一个分量）
 */
public class Graph {
    private final List<List<Integer>> adj;

    public Graph(int vertexCount) {
        adj = new ArrayList<>(vertexCount);
        for (int i = 0; i < vertexCount; i++) {
            adj.add(new ArrayList<Integer>());
        }
    }

    public void addEdge(int v, int w) {
        adj.get(v).add(w);
        adj.get(w).add(v);
    }

    public List<List<Integer>> dfs() {
        List<List<Integer>> components = new ArrayList<>();
        boolean[] visited = new boolean[adj.size()];
        for (int v = 0; v < adj.size(); v++) {
            if (!visited[v]) {
                List<Integer> component = new ArrayList<>();
                visit(v, visited, component);
                components.add(component);
            }
        }
        return components;
    }

    private void visit(int v, boolean[] visited, List<Integer> component) {
        visited[v] = true;
        component.add(v);
        for (int w : adj.get(v)) {
            if (!visited[w]) {
                visit(w, visited, component);
            }
        }
    }
}
