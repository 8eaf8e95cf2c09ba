/*
 * Captures the List<Workspace> generic type so Jackson's ObjectMapper can deserialize the projects
 * response body in AccessManagerClient.fetchProjects.
 */
package t3.access;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import app.sharing.Workspace;

class ProjectListTypeReference extends TypeReference<List<Workspace>> {
    final AccessManagerClient client;

    ProjectListTypeReference(final AccessManagerClient client) {
        this.client = client;
    }
}
